package io.toro.coder.gloop.debug.ui.views;

import io.toro.coder.debug.debugger.CoderDebugger;
import io.toro.coder.debug.model.CoderDebugElement;
import io.toro.coder.debug.util.DebugUtil;
import io.toro.coder.gloop.debug.model.CoderGloopDebugContext;
import io.toro.coder.gloop.debug.model.GloopDebugElement;
import io.toro.coder.gloop.debug.model.GloopServiceDebugTarget;
import io.toro.coder.gloop.debug.model.GloopServiceStackFrame;
import io.toro.coder.gloop.debug.model.GloopServiceThread;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.exception.GloopStackTraceElement;
import io.toro.gloop.object.property.GloopModel;

import java.beans.Introspector;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.internal.ui.sourcelookup.SourceLookupFacility;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

public class DebugExecutionHistoryView implements IDebugEventSetListener, ILaunchesListener {

	private ComboViewer debugTargetViewer;
	private Label stepCountLbl;
	private Label totalExecutionTimeLbl;
	/**
	 * Target whose history is on show; null while nothing is selected, and the basis for filtering
	 * debug events and for reusing the current choice when the combo is rebuilt.
	 */
	private GloopServiceDebugTarget debugTarget;
	/**
	 * Table input; edits to this list reach the table through ObservableListContentProvider, so
	 * the code changes the list in place rather than resetting the viewer input.
	 */
	private WritableList<GloopStackTraceElement> executionHistory;
	/**
	 * The quoted 'ms' is a literal suffix, so 1234 formats as "1,234ms".
	 */
	private DecimalFormat execTimeFormat = new DecimalFormat("#,###'ms'");

	/**
	 * Set by dispose and checked by every callback, since debug and launch events can still arrive
	 * after the widgets are gone.
	 */
	private boolean disposed;

	@Inject
	public DebugExecutionHistoryView(Composite parent) {
		// Two-column grid: each caption label sits beside its value, and the table below spans
		// both columns.
		Composite component = CompositeBuilder.newComposite(parent)
				.layout(GridLayoutFactory.swtDefaults().numColumns(2).create()).build();

		LabelBuilder.newLabel(component).text("Gloop Service:").layoutData(GridDataFactory.swtDefaults().create())
				.build();

		debugTargetViewer = new ComboViewer(component, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.applyTo(debugTargetViewer.getControl());
		
		debugTargetViewer.setContentProvider(ArrayContentProvider.getInstance());
		debugTargetViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IDebugTarget) {
					// Shows the label of the process behind the target instead of the target's
					// toString.
					return ((IDebugTarget) element).getProcess().getLabel();
				}
				return super.getText(element);
			}
		});
		
		debugTargetViewer.addSelectionChangedListener(e -> {
			// An empty combo selection casts to null, which setSelection handles by clearing the
			// view.
			setSelection((GloopServiceDebugTarget)debugTargetViewer.getStructuredSelection().getFirstElement());
		});

		LabelBuilder.newLabel(component).text("Step Count:").layoutData(GridDataFactory.swtDefaults().create())
				.build();
		stepCountLbl = LabelBuilder.newLabel(component).text("<no selection>")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create()).build();

		LabelBuilder.newLabel(component).text("Total Execution Time:")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create()).build();
		totalExecutionTimeLbl = LabelBuilder.newLabel(component).text("<no selection>")
				.layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create()).build();

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		Composite tableComposite = CompositeBuilder.newComposite(component)
				.layout(tableColumnLayout).layoutData(GridDataFactory.swtDefaults()
						.span(2, 1).align(SWT.FILL, SWT.FILL).grab(true, true).create())
				.build();
		TableViewer tableViewer = new TableViewer(tableComposite, SWT.NONE);
		tableViewer.getTable().setLinesVisible(false);
		tableViewer.getTable().setHeaderVisible(true);

		// Bound to the observable list, so rows appear and disappear as executionHistory changes.
		tableViewer.setContentProvider(new ObservableListContentProvider<>());

		createIndexColumn(tableViewer, tableColumnLayout);
		createStackTraceElementLabelColumn(tableViewer, tableColumnLayout);
		createExecutionTimeColumn(tableViewer, tableColumnLayout);
		
		tableViewer.addDoubleClickListener(this::handleDoubleClick);

		// The list is created and bound before the listeners are registered, so no callback can
		// reach refresh or setSelection while it is still null.
		tableViewer.setInput(executionHistory = new WritableList<GloopStackTraceElement>());

		DebugPlugin.getDefault().addDebugEventListener(this);
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		
		//Init with existing targets		
		updateDebugTargets(getDebugTargets());
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		if (disposed) {
			return;
		}
		
		// The combo is rebuilt on every event batch, not only when a launch changes, so targets
		// that appear or end are picked up.
		updateDebugTargets(getDebugTargets());
		
		// Only the first event from the selected target matters; one refresh reads the whole
		// current history, so the remaining events are skipped by the return.
		for (DebugEvent event : events) {
			if (event.getSource() instanceof GloopDebugElement) {
				if (((GloopDebugElement) event.getSource()).getDebugTarget() == this.debugTarget) {
					// The view may close, or its target be cleared, before the runnable runs.
					Display.getDefault().syncExec(() -> {
						// This check repeats the outer one because syncExec may run after dispose
						// or after clear has reset the target, and refresh would fail on a null
						// target.
						if (!disposed && this.debugTarget != null) {
							refresh();
						}
					});
					return;
				}
			}
		}
	}

	@Override
	public void launchesRemoved(ILaunch[] launches) {
		updateDebugTargets(getDebugTargets());
	}

	@Override
	public void launchesAdded(ILaunch[] launches) {
		updateDebugTargets(getDebugTargets());
	}

	@Override
	public void launchesChanged(ILaunch[] launches) {
		updateDebugTargets(getDebugTargets());
	}

	@PreDestroy
	public void dispose() {
		// Set before the listeners are removed, so an event already being delivered on another
		// thread returns early.
		disposed = true;
		DebugPlugin.getDefault().removeDebugEventListener(this);
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
	}

	@Inject
	private void activeSelection(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional IStructuredSelection selection) {
		if (disposed) {
			return;
		}
		GloopServiceDebugTarget selectedDebugTarget = getDebugTarget(selection);
		if (selectedDebugTarget !=null) {
			// Goes through the combo so its selection listener runs setSelection, keeping combo
			// and table in step.
			debugTargetViewer.setSelection(new StructuredSelection(selectedDebugTarget));
		}
	}
	
	private void handleDoubleClick(DoubleClickEvent e) {
		
		WorkbenchUtil.getActivePage().ifPresent(page -> {
			// Read before the target check; the cast assumes the table only ever holds
			// GloopStackTraceElement rows.
			GloopStackTraceElement selection = (GloopStackTraceElement) ((IStructuredSelection)e.getSelection()).getFirstElement();
			
			if (debugTarget == null) {
				return;
			}
			
			//Mock thread & frame for source lookup; they don't fire creation events
			MockGloopServiceStackFrame frame = new MockGloopServiceStackFrame(debugTarget, selection.getLineNumber(), selection.getNamespace());
			SourceLookupFacility.getDefault().displaySource(frame, page, false);
		});
	}

	/**
	 * Returns null when the selection names no Gloop service target: a debug element of another
	 * target type, an ILaunch without one, or no selection at all. For any selection that is not a
	 * DebugElement, the current target is returned so unrelated selections keep the view as it is.
	 */
	private GloopServiceDebugTarget getDebugTarget(IStructuredSelection selection) {
		GloopServiceDebugTarget debugTarget = null;
		
		if (selection != null) {
			Object firstElement = selection.getFirstElement();
			 if (firstElement instanceof CoderDebugElement) {
					CoderDebugElement<?> element = (CoderDebugElement<?>) firstElement;
					if (element.getCoderDebugTarget() instanceof GloopServiceDebugTarget) {
						debugTarget = (GloopServiceDebugTarget) element.getDebugTarget();
					}
			} else if (firstElement instanceof ILaunch) {
				java.util.Optional<GloopServiceDebugTarget> target = DebugUtil
						.getDebugTarget((ILaunch) firstElement, GloopServiceDebugTarget.class);
				if (target.isPresent()) {
					// Returns at once, skipping the fallback to the current target that applies to
					// non-debug selections.
					return target.get();
				}
			} else if (debugTarget == null && !(firstElement instanceof DebugElement)) {
				debugTarget = this.debugTarget;
			}
		}
		return debugTarget;
	}

	/**
	 * Launches with no Gloop service target map to null and are filtered out, so the list can be
	 * empty but holds no nulls.
	 */
	private List<GloopServiceDebugTarget> getDebugTargets() {
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		return Stream.of(launches)
				.map(launch -> DebugUtil.getDebugTarget(launch, GloopServiceDebugTarget.class).orElse(null))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	private void updateDebugTargets(List<GloopServiceDebugTarget> debugTargets) {
		// Cheap early exit before posting to the UI thread; the same test runs again inside the
		// runnable because the view can close while it waits.
		if (disposed || debugTargetViewer.getCombo().isDisposed()) {
			return;
		}
		
		// syncExec makes combo updates safe from the debug and launch event threads that call
		// this.
		debugTargetViewer.getCombo().getDisplay().syncExec(() -> {
			if (disposed || debugTargetViewer.getCombo().isDisposed()) {
				return;
			}
			GloopServiceDebugTarget oldDebugTarget = null;
			// The current target is kept while its launch still exists; otherwise the first one
			// found is chosen, e.g. if the shown target's launch is removed and two others remain,
			// the first of those is selected.
			if (this.debugTarget != null && debugTargets.contains(this.debugTarget)) {
				oldDebugTarget = this.debugTarget;
			} else if (!debugTargets.isEmpty()) {
				oldDebugTarget = debugTargets.get(0);
			}
			
			debugTargetViewer.setInput(debugTargets);
			if (oldDebugTarget != null) {
				// Fires the combo's selection listener; when the target is unchanged, setSelection
				// returns early and the table is not reloaded.
				debugTargetViewer.setSelection(new StructuredSelection(oldDebugTarget));
			}
			
			if (debugTargets.isEmpty()) {
				// With no targets the combo selection cannot drive a reset, so the view is cleared
				// directly.
				setSelection(null);
			}
		});

	}

	private void setSelection(GloopServiceDebugTarget debugTarget) {
		// Identity check: reselecting the same target keeps the list, and refresh on later events
		// adds only new entries.
		if (this.debugTarget == debugTarget) {
			return;
		}
		
		// A target without a debug context is treated like no selection and clears the view.
		if (debugTarget != null && debugTarget.getDebugContext() != null) {
			CoderGloopDebugContext context = debugTarget.getDebugContext();
			executionHistory.clear();
			// After this copy the list and the context's history have the same size, so the
			// refresh below adds nothing and only updates the labels.
			executionHistory.addAll(context.getExecHistory());
			this.debugTarget = debugTarget;
			refresh();
		} else {
			clear();
		}
	}

	/**
	 * Requires debugTarget and its debug context to be non-null; callers check the target before
	 * calling.
	 */
	private void refresh() {
		if (!executionHistory.isEmpty()) {
			// Uses the index of the front entry as the step count, since new steps are always
			// inserted at the front.
			stepCountLbl.setText(String.valueOf(executionHistory.get(0).getIndex()));
		} else {
			stepCountLbl.setText("0");
		}

		long totalExecutionTime = debugTarget.getDebugContext().getTotalExecutionTime();
		totalExecutionTimeLbl.setText(execTimeFormat.format(totalExecutionTime));
		
		//Check if the execHistory list has been updated
		if (executionHistory.size() != debugTarget.getDebugContext().getExecHistory().size()) {
			List<GloopStackTraceElement> updatedList = debugTarget.getDebugContext().getExecHistory();
			// Entries missing locally are taken from the front of the context's list, e.g. 7
			// entries there and 4 here give toIndex 3, so the first three are inserted at position
			// 0; if the context's list is shorter, nothing is added.
			int toIndex = updatedList.size() - executionHistory.size();
			if (toIndex > 0) {
				executionHistory.addAll(0, updatedList.subList(0, toIndex));
			}
		}
	}

	/**
	 * Resets the labels to their start text and forgets the target, so the next setSelection call
	 * with any target reloads the list.
	 */
	private void clear() {
		executionHistory.clear();
		stepCountLbl.setText("<no selection>");
		totalExecutionTimeLbl.setText("<no selection>");
		this.debugTarget = null;
	}

	private void createIndexColumn(TableViewer viewer, TableColumnLayout tableColumnLayout) {
		IndexColumnComparator ascendingComparator = new IndexColumnComparator(true);
		IndexColumnComparator descendingComparator = new IndexColumnComparator(false);

		TableViewerColumn indexColumn = new TableViewerColumn(viewer, SWT.NONE);
		// The weights 10, 70 and 20 across the three columns split the table width in those
		// proportions.
		tableColumnLayout.setColumnData(indexColumn.getColumn(), new ColumnWeightData(10, true));
		indexColumn.getColumn().setText("Index");
		indexColumn.getColumn().setResizable(true);
		indexColumn.setLabelProvider(new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {
				GloopStackTraceElement gloopStackTraceElement = (GloopStackTraceElement) cell.getElement();
				cell.setText(String.valueOf(gloopStackTraceElement.getIndex()));
			}

		});
		addColumnSortSelectionListener(viewer, indexColumn, ascendingComparator, descendingComparator);
	}

	private void createStackTraceElementLabelColumn(TableViewer viewer, TableColumnLayout tableColumnLayout) {
		StackTraceElementLabelColumnComparator ascendingComparator = new StackTraceElementLabelColumnComparator(true);
		StackTraceElementLabelColumnComparator descendingComparator = new StackTraceElementLabelColumnComparator(
				false);

		TableViewerColumn stackTraceElementColumn = new TableViewerColumn(viewer, SWT.NONE);
		tableColumnLayout.setColumnData(stackTraceElementColumn.getColumn(), new ColumnWeightData(70, true));
		stackTraceElementColumn.getColumn().setText("Execution history");
		stackTraceElementColumn.getColumn().setResizable(true);
		stackTraceElementColumn.setLabelProvider(new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {
				GloopStackTraceElement gloopStackTraceElement = (GloopStackTraceElement) cell.getElement();
				// The step name with its first letter lowered (for example "Invoke" becomes
				// "invoke") is the key for the step type icon.
				String stepType = Introspector.decapitalize(gloopStackTraceElement.getStepName());
				cell.setText(gloopStackTraceElement.toString());
				cell.setImage(GloopUIPlugin.getStepTypeImage(stepType));
			}

		});
		addColumnSortSelectionListener(viewer, stackTraceElementColumn, ascendingComparator, descendingComparator);
	}
	
	private void createExecutionTimeColumn(TableViewer viewer, TableColumnLayout tableColumnLayout) {
		ExecutionTimeComparator ascendingComparator = new ExecutionTimeComparator(true);
		ExecutionTimeComparator descendingComparator = new ExecutionTimeComparator(false);

		TableViewerColumn executionTimeColumn = new TableViewerColumn(viewer, SWT.NONE);
		tableColumnLayout.setColumnData(executionTimeColumn.getColumn(), new ColumnWeightData(20, true));
		executionTimeColumn.getColumn().setText("Execution Time");
		executionTimeColumn.getColumn().setResizable(true);
		executionTimeColumn.setLabelProvider(new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {
				GloopStackTraceElement gloopStackTraceElement = (GloopStackTraceElement) cell.getElement();
				// Zero and negative times both display as "0ms" without going through the
				// formatter.
				if (gloopStackTraceElement.getExecTime() <= 0L) {
					cell.setText("0ms");
				} else {
					cell.setText(execTimeFormat.format(gloopStackTraceElement.getExecTime()));
				}
			}

		});
		addColumnSortSelectionListener(viewer, executionTimeColumn, ascendingComparator, descendingComparator);
	}

	private void addColumnSortSelectionListener(TableViewer viewer, TableViewerColumn column,
			ViewerComparator ascendingComparator, ViewerComparator descendingComparator) {
		
		// Each header click cycles none, then UP, then DOWN, then unsorted again. The state is
		// read from the table, not from this column, so clicking another column while the table is
		// UP moves straight to DOWN on that column.
		ISelectionListener listener = e -> {
			Table table = column.getColumn().getParent();
			switch (table.getSortDirection()) {
			case SWT.DOWN: {
				table.setSortColumn(null);
				table.setSortDirection(SWT.NONE);
				// A null comparator restores the list order, which puts the newest entry first.
				viewer.setComparator(null);
				break;
			}

			case SWT.UP: {
				table.setSortColumn(column.getColumn());
				table.setSortDirection(SWT.DOWN);
				viewer.setComparator(descendingComparator);
				break;
			}

			case SWT.NONE: {
				table.setSortColumn(column.getColumn());
				table.setSortDirection(SWT.UP);
				viewer.setComparator(ascendingComparator);
				break;
			}
			}
		};
		column.getColumn().addSelectionListener(listener);
	}

	private class IndexColumnComparator extends ViewerComparator {
		private int order;

		public IndexColumnComparator(boolean ascending) {
			// The comparator passed as ascending gets -1, so with indexes 3 and 5 compare returns
			// -1 * (3 - 5) = 2 and 5 sorts before 3.
			this.order = ascending ? -1 : 1;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			int index1 = ((GloopStackTraceElement) e1).getIndex();
			int index2 = ((GloopStackTraceElement) e2).getIndex();
			return this.order * (index1 - index2);
		}

	}

	private class StackTraceElementLabelColumnComparator extends ViewerComparator {
		private int order;

		public StackTraceElementLabelColumnComparator(boolean ascending) {
			this.order = ascending ? -1 : 1;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			String stepName1 = ((GloopStackTraceElement) e1).toString();
			String stepName2 = ((GloopStackTraceElement) e2).toString();

			// Compares the full toString text that the middle column displays, so rows sort
			// exactly as they read there.
			return this.order * stepName1.compareTo(stepName2);
		}

	}

	private class ExecutionTimeComparator extends ViewerComparator {
		private int order;

		public ExecutionTimeComparator(boolean ascending) {
			this.order = ascending ? -1 : 1;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			long execTime1 = ((GloopStackTraceElement) e1).getExecTime();
			long execTime2 = ((GloopStackTraceElement) e2).getExecTime();
			// The time difference is computed as a long and then cast to int to give the
			// comparator's result.
			return (int) (this.order * (execTime1 - execTime2));
		}

	}
	

	/**
	 * Minimal frame for a selected history step, with an empty second argument and a fresh
	 * GloopModel, built only so source lookup has a frame.
	 */
	private class MockGloopServiceStackFrame extends GloopServiceStackFrame {

		public MockGloopServiceStackFrame(GloopServiceDebugTarget debugTarget, int lineNumber, String serviceName) {
			super(new MockGloopServiceThread(debugTarget, debugTarget.getDebugger()), serviceName, "", lineNumber, new GloopModel());
		}
		

		@Override
		public void fireCreationEvent() {
		}
		
		@Override
		public boolean isTerminated() {
			return false;
		}		
	}
	
	private class MockGloopServiceThread extends GloopServiceThread {

		public MockGloopServiceThread(GloopServiceDebugTarget target, CoderDebugger debugger) {
			super(target, debugger);
		}

		@Override
		public void fireCreationEvent() {
		}
		
		@Override
		public boolean isTerminated() {
			return false;
		}		
	}
}
