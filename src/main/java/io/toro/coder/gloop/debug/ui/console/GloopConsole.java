/*
 * Console for one running Gloop service process, named after the process label and watching its
 * output for stack trace patterns. The page is created on demand and kept in a field. When the
 * process ends, a UI job renames the console and marks that page terminated with the process
 * output. If the page does not exist yet, createPage does the same marking itself.
 */
package io.toro.coder.gloop.debug.ui.console;

import io.toro.coder.debug.ui.console.AbstractCoderConsole;
import io.toro.coder.gloop.debug.model.GloopServiceProcess;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.progress.UIJob;

public class GloopConsole extends AbstractCoderConsole<GloopServiceProcess> {
	/**
	 * Null until createPage runs; the termination job only updates the page when it has been set.
	 */
	private GloopConsolePage page;

	public GloopConsole(GloopServiceProcess gloopProcess) {
		super(gloopProcess.getLabel() + " [Gloop Service]",
				"io.toro.coder.gloop.debug.ui.console.GloopConsole",
				CoderUIPlugin.getImageDescriptor(Images.GLOOP),
				gloopProcess);
		this.addPatternMatchListener(new GloopServiceStackTracePatternListener());
	}

	@Override
	public IPageBookViewPage createPage(IConsoleView view) {
		page = new GloopConsolePage(this, view);
		
		// The process may have ended before this page existed, so its state and output are
		// attached here.
		if(process.isTerminated()) {
			page.setTerminated(true);
			page.setOutputModel(process.getOutputModel());
		}
		return page;
	}

	
	@Override
	public void processTerminated() {
		// The rename and page updates touch widgets, so they are moved onto the UI thread through
		// a job.
		new UpdateUIJob().schedule();
	}
	
	private class UpdateUIJob extends UIJob {
		
		public UpdateUIJob() {
			super("update gloop console");
			// A system job, so it does not show up in the progress views.
			setSystem(true);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// The console name carries a terminated prefix but keeps the same label and suffix as
			// the constructor.
			GloopConsole.this.setName("<terminated> " + process.getLabel() + " [Gloop Service]");
			if(page != null) {
				page.setTerminated(true);
				page.setOutputModel(process.getOutputModel());
			}
			return Status.OK_STATUS;
		}
	}
	
	

}
