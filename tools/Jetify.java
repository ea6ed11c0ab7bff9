// Rewrites AARs built on the support library to AndroidX in place (what Gradle's enableJetifier does).
// Usage: java -cp 'target/jetifier/*' tools/Jetify.java a.aar [b.aar ...]
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor4(config, false, false, true, false, false, null,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        Set<FileMapping> files = new HashSet<>();
        // Each AAR is first written to a sibling ".jet" file. The originals are replaced only
        // after every file has been processed, so a failure in transform2 leaves all inputs
        // unchanged.
        for (String arg : args) files.add(new FileMapping(new File(arg), new File(arg + ".jet")));
        processor.transform2(files, true, false);
        for (String arg : args) {
            File out = new File(arg + ".jet");
            // Where no ".jet" file exists, the input AAR is kept as it was.
            if (out.exists()) Files.move(out.toPath(), new File(arg).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
