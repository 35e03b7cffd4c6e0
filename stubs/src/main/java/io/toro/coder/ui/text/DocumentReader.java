// Stand-in for the Coder document reader: reads a workspace file into an IDocument (closing is a no-op).
package io.toro.coder.ui.text;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class DocumentReader implements AutoCloseable {
    private final IDocument document;

    private DocumentReader(IDocument document) { this.document = document; }

    public static DocumentReader read(IFile file) throws CoreException {
        try (InputStream in = file.getContents()) {
            return new DocumentReader(new Document(new String(in.readAllBytes(), file.getCharset())));
        } catch (IOException e) {
            throw new CoreException(Status.error("Cannot read " + file.getFullPath(), e));
        }
    }

    public IDocument getDocument() { return document; }
    @Override public void close() {}
}
