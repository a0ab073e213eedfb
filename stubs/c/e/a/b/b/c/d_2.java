// Stand-in for com.google.android.gms.awareness.state.Weather (Play services Awareness, kept under
// the obfuscated name the code uses). The code reads it only through its implementation class
// c.e.a.b.e.c.q.
package c.e.a.b.b.c;

/**
 * Weather state of a snapshot.
 */
public interface d_2 {
}
