package projekt.launcher.fragments.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import projekt.launcher.R;
import projekt.launcher.activities.IntroActivity;

/**
 * Intro screen: immersive fullscreen, a Lottie icon, a circular reveal 3500 ms after the animation
 * starts, and an IntroActivity callback after it ends.
 */
public class IntroFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hide the status bar and navbar
        final View decorView = getActivity().getWindow().getDecorView();
        // Reapplies the same flags whenever system UI visibility changes, so bars that reappear
        // are hidden again. Keep this set identical to the one below.
        decorView.setOnSystemUiVisibilityChangeListener(visibility ->
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE));

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Inflate the View
        View view = getLayoutInflater().inflate(R.layout.intro_fragment, container, false);
        TextView title = view.findViewById(R.id.title);
        final View welcomeScreen = view.findViewById(R.id.welcome_screen);
        final View welcomeIcon = view.findViewById(R.id.welcome_icon);
        final View description1 = view.findViewById(R.id.description1);
        final View description2 = view.findViewById(R.id.description2);
        final View description3 = view.findViewById(R.id.description3);

        // Show the title with its place holders set to the proper values
        title.setText(String.format(getResources().getString(R.string.intro_slide_title),
                getResources().getString(R.string.app_name)));

        // Play animation
        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        animationView.setAnimation(R.raw.welcome_icon);
        animationView.setSpeed(1.2F);

        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                welcomeIcon.setVisibility(View.VISIBLE);
                welcomeScreen.setVisibility(View.GONE);

                // Runs 3500 ms after the start, independent of when the animation ends.
                new Handler().postDelayed(
                    () -> IntroFragment.this.startCircularReveal(view), 3500);
            }

            public void onAnimationRepeat(Animator animation) {
            }

            // All three descriptions start at alpha 0 together. Their differing durations stagger
            // them: fully visible at 1000, 2000 and 3000 ms.
            public void onAnimationEnd(Animator animation) {
                welcomeIcon.setVisibility(View.GONE);

                // Fade in the welcome screen
                Animation welcomeFadeIn = new AlphaAnimation(0.0F, 1.0F);
                welcomeFadeIn.setInterpolator(new DecelerateInterpolator());
                welcomeFadeIn.setDuration(1000L);
                welcomeScreen.setVisibility(View.VISIBLE);
                welcomeScreen.setAnimation(welcomeFadeIn);

                // Animate description
                Animation desc1 = new AlphaAnimation(0.0F, 1.0F);
                desc1.setInterpolator(new DecelerateInterpolator());
                desc1.setDuration(1000L);

                Animation desc2 = new AlphaAnimation(0.0F, 1.0F);
                desc2.setInterpolator(new DecelerateInterpolator());
                desc2.setDuration(2000L);

                Animation desc3 = new AlphaAnimation(0.0F, 1.0F);
                desc3.setInterpolator(new DecelerateInterpolator());
                desc3.setDuration(3000L);

                description1.setVisibility(View.VISIBLE);
                description2.setVisibility(View.VISIBLE);
                description3.setVisibility(View.VISIBLE);

                description1.setAnimation(desc1);
                description2.setAnimation(desc2);
                description3.setAnimation(desc3);

                // Fires 2000 ms after the end, while description3 is still fading in, unless the
                // intro was left by then. getActivity() must be an IntroActivity here, or the cast
                // throws ClassCastException.
                new Handler().postDelayed(() -> {
                    if (isAdded()) ((IntroActivity) getActivity()).onIntroAnimationEnd();
                }, 2000);
            }

            public void onAnimationCancel(Animator animation) {
            }
        });
        animationView.playAnimation();
        return view;
    }

    /**
     * Hides the reveal view with a shrinking circular reveal
     */
    public final void startCircularReveal(View rootView) {
        try {
            final View revealView = rootView.findViewById(R.id.reveal);
            // Centre of revealView; a 1080×1920 view gives (540, 960) and a starting radius of
            // 540.
            int cx = revealView.getMeasuredWidth() / 2;
            int cy = revealView.getMeasuredHeight() / 2;

            // half the width is the starting radius of the clipping circle
            int startRadius = revealView.getWidth() / 2;

            // create the animator for this view (the end radius is zero)
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(revealView, cx, cy, startRadius, 0);

            // Once a circular reveal finishes, its clip is removed. Without INVISIBLE the view
            // would reappear in full.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    revealView.setVisibility(View.INVISIBLE);
                }
            });

            // start the animation
            anim.start();
        } catch (IllegalStateException e) {
            // The reveal could not start, so recreate the activity
            if (getActivity() != null) {
                // createCircularReveal throws IllegalStateException on a detached view; recreate
                // is skipped when getActivity() is null.
                getActivity().recreate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
