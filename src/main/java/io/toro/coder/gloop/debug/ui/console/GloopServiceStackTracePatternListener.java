/*
 * Turns stack-trace lines in a Gloop console that name a ".gloop" file and line into links, which
 * open that service in an editor at the line. The pattern matches each whole line. matchFound
 * drops the line delimiter from the region and hands it to lineAppended, which finds the file
 * reference, derives the service name and attaches a link over that reference. connect must run
 * before any match, since it sets the console and compiles the reference pattern.
 */
package io.toro.coder.gloop.debug.ui.console;

import com.google.common.base.Strings;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.ui.util.WorkbenchUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class GloopServiceStackTracePatternListener implements IPatternMatchListener {
	
	private GloopConsole console;
	private Pattern pattern;
	
	@Override
	public void connect(TextConsole console) {
		this.console = (GloopConsole) console;
		// Matches word characters, then ".gloop:", then digits, for example "Service.gloop:12".
		this.pattern = Pattern.compile("\\w*\\.gloop:\\d+");	
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void matchFound(PatternMatchEvent event) {
		
		try {
			
			IDocument doc = console.getDocument();
			int start = event.getOffset();
			int end = event.getOffset() + event.getLength();
			int line = doc.getLineOfOffset(start);
			// Returns null for a last line that has no delimiter, and then nothing is subtracted.
			String delim = doc.getLineDelimiter(line);
			int delimlen = delim == null ? 0 : delim.length();
			// Example: a 40-character match ending in "\n" gives a region of length 39, so the
			// checked text excludes the line end.
			int length = end - start - delimlen;
			
			lineAppended(new Region(start, length));
			
		} catch(BadLocationException e) {}
		
	}

	public void lineAppended(IRegion region) {
		
		try {
		
			IDocument doc = console.getDocument();
			String line = doc.get(region.getOffset(), region.getLength());
			
			Matcher matcher = pattern.matcher(line);
			if (!matcher.find()) {
				return;
			}
			
			int offset = region.getOffset() + matcher.start();
			int length = matcher.end() - matcher.start(); 
			String match = line.substring(matcher.start(), matcher.end());
			String[] tokens = match.split(":");
			if (tokens.length < 2) {
				return;
			}
			
			// Stays 0 if the digits overflow an int. linkActivated then asks for the offset of
			// line -1, catches the exception, and opens the editor without selecting a line.
			int lineNum = 0;
			try {
				lineNum = Integer.parseInt(tokens[1]);
			} catch (NumberFormatException e) {
			}
			
			
			int index = line.indexOf("at ");
			if(index == -1) {
				return;
			}
			line = line.substring(index + 3);
			index = line.indexOf("(");
			if(index == -1) {
				return;
			}
			line = line.substring(0, index);
			index = line.lastIndexOf('.');
			// A name with no dot produces no link.
			if (index != -1) {	
				line = line.substring(0, index);
				console.addHyperlink(new OpenGloopServiceHyperlink(
						console.getProcess().getLaunch(), line, lineNum), offset, length);
			}	
		} catch(BadLocationException e) {}
		
	}
	
	@Override
	public String getPattern() {
		// Matches one full line with its terminator: "\r", "\r\n" or "\n".
		return ".*\\r(\\n?)|.*\\n";
	}
	
	@Override
	public int getCompilerFlags() {
		return 0;
	}
	
	@Override
	public String getLineQualifier() {
		return "\\n|\\r";
	}
		
	private class OpenGloopServiceHyperlink implements IHyperlink {

		private ILaunch launch;
		private String serviceName;
		private int lineNumber;

		public OpenGloopServiceHyperlink(ILaunch launch, String serviceName, int lineNumber) {
			this.launch = launch;
			this.serviceName = serviceName;
			this.lineNumber = lineNumber;
		}

		@Override
		public void linkEntered() {
		}

		@Override
		public void linkExited() {
		}

		@Override
		public void linkActivated() {
			
			String servicePath = null;
			try {
				// The service path comes from the launch configuration. If it is missing, empty,
				// or the read fails, the link does nothing.
				servicePath = launch.getLaunchConfiguration().getAttribute("io.toro.coder.debug.servicePath", "");
			} catch (CoreException e) {}
			
			if(Strings.isNullOrEmpty(servicePath)) {
				return;
			}
			
			String instanceName = CoderResourceUtil.getInstanceName(servicePath);
			String packageName = CoderResourceUtil.getIntegratePackageName(servicePath);
			
			if(Strings.isNullOrEmpty(instanceName)) {
				return;
			}
		
			// The resource is looked up by service name with the "gloop" extension, within the
			// instance and package derived from the service path.
			CoderResourceUtil.findResource(serviceName, 
					"gloop", instanceName, packageName).ifPresent(resource -> {
				// Only an existing file is opened. Any other resource is ignored.
				if(resource.exists() && resource instanceof IFile) {						
					WorkbenchUtil.openEditor(new FileEditorInput((IFile) resource)).ifPresent(editor -> {
						ITextEditor textEditor = editor.getAdapter(ITextEditor.class);
						if (textEditor != null) {
							// Line numbers are 1-based; the editor selects by document offset.
							IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
							try {
								textEditor.selectAndReveal(document.getLineOffset(lineNumber - 1), 0);
							} catch (BadLocationException e) {}
						}
					});
				}
			});	
		}
		
	}

}
