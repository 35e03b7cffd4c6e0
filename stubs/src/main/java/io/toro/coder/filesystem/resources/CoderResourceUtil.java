// Stand-in for Coder's resource helpers: workspace paths /<instance>/<package>/code/a/b/Svc.gloop <-> namespace a.b.Svc.
package io.toro.coder.filesystem.resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

public final class CoderResourceUtil {
    // The path after the `code` folder, dots for slashes, no extension; "" without a `code` folder.
    public static String getNamespace(String path) {
        List<String> segments = segments(path);
        int code = codeIndex(segments);
        if (code < 0 || code == segments.size() - 1) {
            return "";
        }
        List<String> names = new ArrayList<>(segments.subList(code + 1, segments.size()));
        String last = names.remove(names.size() - 1);
        names.add(last.lastIndexOf('.') > 0 ? last.substring(0, last.lastIndexOf('.')) : last);
        return String.join(".", names);
    }

    public static Optional<IFile> findFile(String path) {
        IResource resource = path == null ? null : ResourcesPlugin.getWorkspace().getRoot().findMember(path);
        return resource instanceof IFile file && file.exists() ? Optional.of(file) : Optional.empty();
    }

    public static String getInstanceName(String path) {
        List<String> segments = segments(path);
        return segments.isEmpty() ? "" : segments.get(0);
    }

    // The folder holding `code` ("" if none).
    public static String getIntegratePackageName(String path) {
        List<String> segments = segments(path);
        int code = codeIndex(segments);
        return code >= 2 ? segments.get(code - 1) : "";
    }

    public static Optional<IResource> findResource(String namespace, String extension, String instance, String packageName) {
        String path = "/" + instance + (packageName == null || packageName.isEmpty() ? "" : "/" + packageName) + "/code/"
                + namespace.replace('.', '/') + "." + extension;
        return Optional.ofNullable(ResourcesPlugin.getWorkspace().getRoot().findMember(path));
    }

    private static List<String> segments(String path) {
        return path == null ? List.of() : Arrays.stream(path.replace('\\', '/').split("/")).filter(s -> !s.isEmpty()).toList();
    }

    private static int codeIndex(List<String> segments) {
        for (int i = 1; i < segments.size(); i++) {
            if (segments.get(i).equals("code")) {
                return i;
            }
        }
        return -1;
    }
}
