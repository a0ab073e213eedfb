/* Build helper: rewrites support-library AARs (the colour chooser) to androidx with Jetifier. */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    /** Arguments: pairs of input and output archive paths. */
    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        // Reads the arguments two at a time as input and output paths; with an odd count the last
        // path has no partner and is skipped, so five arguments give two mappings.
        for (int i = 0; i + 1 < args.length; i += 2) {
            mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        // One processor built from Jetifier's default config rewrites every mapped archive in the
        // single transform call below.
        Processor processor = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, null, null);
        processor.transform(mappings, false);
    }
}
