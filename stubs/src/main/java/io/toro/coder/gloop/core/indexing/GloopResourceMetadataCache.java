// Stand-in for Coder's Gloop metadata cache (an OSGi service): parses a *.gloop file into its service details, no caching.
package io.toro.coder.gloop.core.indexing;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.resources.IFile;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.gloop.develop.model.GloopServiceDetails;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.AbstractGloopService;

import java.io.IOException;
import java.io.InputStream;

public class GloopResourceMetadataCache {

    // CoreException if the file cannot be read or parsed; the service is named after its namespace.
    public GloopServiceDetails getGloopServiceDetails(IFile file) throws CoreException {
        try (InputStream in = file.getContents()) {
            AbstractGloopService service = AbstractGloopService.unmarshall(in);
            service.setName(CoderResourceUtil.getNamespace(file.getFullPath().toString()));
            return new GloopServiceDetails(service);
        } catch (IOException | GloopException e) {
            throw new CoreException(Status.error("Cannot read " + file.getFullPath() + ": " + e.getMessage(), e));
        }
    }
}
