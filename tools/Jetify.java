// Rewrites references to the old Android support library in unpacked library classes to their
// AndroidX names, as Android's own build does for such libraries (Jetifier). Run by
// android-build.sh on the classes of the AARs: java -cp <asm, asm-commons> tools/Jetify.java DIR
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Jetify {
    /** Old name or package prefix, new one; the first that matches wins. */
    private static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Order matters. "android/support/v4/view/ViewPager" must stay ahead of
                // "android/support/v4/view/", or it becomes androidx/core/view/ViewPager. Entries
                // match by prefix, so "…/RecyclerView$Adapter" becomes
                // "androidx/recyclerview/widget/RecyclerView$Adapter".
                for (String[] entry : MAP) {
                    if (name.startsWith(entry[0])) return entry[1] + name.substring(entry[0].length());
                }
                return name;
            }
        };
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            // The cast lets a for-each loop run over the stream, so an IOException from reading or
            // writing a file can leave main.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] bytes = Files.readAllBytes(file);
                // ISO_8859_1 turns each byte into one char, so this finds the name in the raw
                // class bytes. Classes without it are never rewritten.
                if (!new String(bytes, StandardCharsets.ISO_8859_1).contains("android/support/")) continue;
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
