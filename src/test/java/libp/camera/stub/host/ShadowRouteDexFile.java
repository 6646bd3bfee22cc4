/*
 * Every DexFile opened under the tests lists the same class names, whatever its file name.
 * entries() gathers them afresh on each call from every class-path root that holds the routes
 * package, whether folder or jar. It returns them sorted and without duplicates.
 */
package libp.camera.stub.host;

// Stand-in for the phone's dex files (dalvik.system.DexFile) under Robolectric, which runs the app
// from class folders and jars rather than from an APK's dex files. ARouter finds the app's route
// tables by listing the classes of the app's dex files; here a dex file lists the classes of
// ARouter's route package found on the class path. Configured in robolectric.properties (shadows=).

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

@Implements(DexFile.class)
public class ShadowRouteDexFile extends ShadowDexFile {

    /**
     * Resource path with its trailing slash; it is both the prefix matched against jar entries and
     * the start of each name built from a folder listing.
     */
    private static final String ROUTES = "com/alibaba/android/arouter/routes/";

    /**
     * The file name is ignored and nothing is opened, so constructing a DexFile on any path
     * succeeds.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException, URISyntaxException {
        // A TreeSet merges a class found both in a folder and in a jar, and gives a stable sorted
        // order.
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> places = ShadowRouteDexFile.class.getClassLoader().getResources(ROUTES);
        while (places.hasMoreElements()) {
            URL place = places.nextElement();
            if ("file".equals(place.getProtocol())) {
                // list() gives only the folder's direct children, so classes in subfolders of the
                // routes package are not listed. It gives null when the path is not a readable
                // folder.
                String[] files = new File(place.toURI()).list();
                if (files != null) for (String file : files) add(names, ROUTES + file);
            } else if ("jar".equals(place.getProtocol())) {
                JarFile jar = ((JarURLConnection) place.openConnection()).getJarFile();
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(ROUTES)) add(names, entry);
                }
            }
        }
        return Collections.enumeration(names);
    }

    private static void add(TreeSet<String> names, String path) {
        // Turns a resource path into a binary class name: "a/b/C.class" drops its 6-character
        // suffix and becomes "a.b.C". Entries that are not class files, such as the folder entry
        // itself, are skipped.
        if (path.endsWith(".class")) names.add(path.substring(0, path.length() - 6).replace('/', '.'));
    }
}
