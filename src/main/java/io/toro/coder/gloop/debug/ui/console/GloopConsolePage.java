/*
 * Shows a debug console page whose area stacks four views: the console log, a model tree with a
 * detail pane, and read-only JSON and XML viewers. Toolbar radio actions choose which view is on
 * top. setOutputModel keeps the first model it is given. Once createControl has run, it writes the
 * SHOW_OUTPUT marker to standard output and fills the tree, JSON and XML views. If the model
 * arrives earlier, createControl and setActionBars do that work later. A pattern listener turns
 * each marker in the console text into a link that brings up the tree. The auto-show flag is kept
 * in step across the field, the check-box action and the plugin preference store.
 */
package io.toro.coder.gloop.debug.ui.console;

import com.google.common.primitives.Primitives;

import io.toro.coder.debug.ui.console.AbstractCoderConsole;
import io.toro.coder.debug.ui.console.AbstractCoderConsolePage;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.debug.ui.GloopDebugUIPlugin;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewerToolBar;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.gloop.object.property.GloopModel;

import java.io.IOException;
import java.util.List;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.console.ConsoleHyperlinkPosition;
import org.eclipse.ui.internal.console.IOConsoleViewer;

public class GloopConsolePage extends AbstractCoderConsolePage {
	
	/**
	 * The same text is written by printShowOutputModel and matched by the pattern listener, so
	 * each use must keep this one value.
	 */
	private static final String SHOW_OUTPUT = "<Click here to see output>";
	
	/**
	 * Set true only at the end of createControl. Until then setOutputModel stores the model and
	 * touches no widgets.
	 */
	private boolean initialized;
	
	/**
	 * The outer stack holds the log viewer, the model view composite and the JSON and XML viewers.
	 * The topControl of stackLayout decides which is visible, and updateActions reads it.
	 */
	private Composite composite;
	private StackLayout stackLayout;
	
	/**
	 * The inner stack shows the "No Output" placeholder until setModel puts the sash with the tree
	 * and detail pane on top.
	 */
	private StackLayout modelViewStackLayout;
	private Composite modelViewComposite;
	private Composite noOutputModelComposite;
	private SashForm modelViewerSash;
	/**
	 * Swaps the detail pane between the text field and a logo label, depending on what kind of
	 * tree node is selected.
	 */
	private StackLayout detailStackLayout;
	private Text detailText;
	private Label detailLogoLbl;
	
	/**
	 * Holds the first model received. After it is set, later setOutputModel calls return at once.
	 */
	private GloopModel outputModel = null; 
	private GloopModelViewer modelViewer;
	
	private SourceViewer jsonViewer;
	private SourceViewer xmlViewer;
	
	private ShowLogsAction showLogsAction;
	private ShowModelTreeAction showModelTreeAction;
	private ShowJsonAction showJsonAction;
	private ShowXmlAction showXmlAction;	
	private AutoShowOutputAction autoShowOutputAction;
	private ExpandAllAction expandAllAction;
	private CollapseAllAction collapseAllAction;
	
	/**
	 * When true, setModel switches the outer stack to the tree and activates the console.
	 */
	private boolean autoShowOutput;
	
	private IPropertyChangeListener prefListener;
	
	/**
	 * One instance is kept so that dispose removes the same listener the constructor added, and so
	 * disconnect can find the links it made.
	 */
	private ShowOutputModelPatternListener showOutputModelListener = new ShowOutputModelPatternListener();
	
	public GloopConsolePage(AbstractCoderConsole<?> console, IConsoleView view) {
		super(console, view);
		
		// Registered at construction so that every SHOW_OUTPUT line, also one written earlier,
		// becomes a link to this page. dispose removes it with its links.
		console.addPatternMatchListener(showOutputModelListener);
		
		// Keeps the field and the check box in step when the preference changes elsewhere. The
		// inequality test makes the notification raised by setAutoShowOutput a no-op, because the
		// field already holds the new value.
		prefListener = e -> {
			
			if("autoShowOutput".equals(e.getProperty())
					&& this.autoShowOutput != ((Boolean)e.getNewValue()).booleanValue()) {
				this.autoShowOutput = ((Boolean)e.getNewValue()).booleanValue();
				if(this.autoShowOutputAction != null) {
					this.autoShowOutputAction.setChecked(autoShowOutput);
					this.autoShowOutputAction.setIcon(autoShowOutput);
				}
			}
			
		};
		
		// Removed again in dispose.
		GloopDebugUIPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(prefListener);
	}

	@Override
	public void createControl(Composite parent) {
		
		composite = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		composite.setLayout(stackLayout);

		// Shows the console's own document. It is the first child of the outer stack and the view
		// shown at start.
		logViewer = new IOConsoleViewer(composite, console);
		logViewer.setDocument(console.getDocument());
		
		modelViewComposite = new Composite(composite, SWT.NONE);
		modelViewComposite.setLayout(modelViewStackLayout = new StackLayout());
		
		// Two-row grid: an upper cell that grabs the space and centres the logo, and the "No
		// Output" label below.
		noOutputModelComposite = new Composite(modelViewComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(20, 10).spacing(0, 10).applyTo(noOutputModelComposite);
		modelViewStackLayout.topControl = noOutputModelComposite;
		
		Composite logoComposite = new Composite(noOutputModelComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(logoComposite);
		GridDataFactory.swtDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(logoComposite);
		Label modelLogo = new Label(logoComposite, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(modelLogo);
		modelLogo.setImage(CoderUIPlugin.getImage(Images.MODEL_BIG));
		LabelBuilder.newLabel(logoComposite, "No Output")
			.layoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create())
			.build();
		
		modelViewerSash = new SashForm(modelViewComposite, SWT.HORIZONTAL);
		
		Composite modelViewerComposite = new Composite(modelViewerSash, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(modelViewerComposite);
		
		GloopModelViewerToolBar toolBar = new GloopModelViewerToolBar(modelViewerComposite, 32);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolBar);
		
		modelViewer = new GloopModelViewer(modelViewerComposite, CoderGloopResolver.empty(), 10240);
		modelViewer.setToolBar(toolBar);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(modelViewer);
		
		// The tree starts on an observable of an empty GloopModel, unless a model has already
		// arrived. setModel later replaces it with a read-only observable.
		modelViewer.setGloopModel((GloopModelObservable) GloopObservableFactory.make(
				CoderGloopResolver.empty(), 
				false, 
				null, 
				outputModel == null ? new GloopModel() : outputModel));
		
		Composite detailComponent = new Composite(modelViewerSash, SWT.NONE);
		detailComponent.setLayout(detailStackLayout = new StackLayout());
		
		// The weights are relative. The tree gets 60/110 of the width, about 55%, and the detail
		// pane about 45%.
		modelViewerSash.setWeights(new int[] {60, 50});
		
		detailText = new Text(detailComponent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		detailText.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		
		// Empty and non-structured selections are ignored, so the detail pane keeps its last
		// content. With several nodes selected, only the first drives the pane.
		modelViewer.getViewer().addSelectionChangedListener(e -> {
			if(!e.getSelection().isEmpty() && e.getSelection() instanceof IStructuredSelection) {
				setSelection(((IStructuredSelection) e.getSelection()).getFirstElement());
			}
		});
		
		detailLogoLbl = new Label(detailComponent, SWT.NONE);
		detailLogoLbl.setImage(CoderUIPlugin.getImage(Images.MODEL_BIG));
		
		detailStackLayout.topControl = detailText;

		jsonViewer = SourceViewerFactory.makeJSONSourceViewer(composite, true, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		SourceViewerFactory.addBasicReadOnlySourceViewerActions(jsonViewer);
		
		xmlViewer = SourceViewerFactory.makeXMLSourceViewer(composite, true, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		SourceViewerFactory.addBasicReadOnlySourceViewerActions(xmlViewer);
		
		// Logs are on top first, which matches ShowLogsAction starting checked.
		stackLayout.topControl = logViewer.getControl();
		composite.layout();
		
		// Read once here. After this, prefListener and setAutoShowOutput keep the field current.
		autoShowOutput = GloopDebugUIPlugin.getInstance().getPreferenceStore().getBoolean("autoShowOutput");
		
		initialized = true;
		
		// A model that arrived before the controls existed gets its marker written now. The views
		// are filled by setModel in setActionBars.
		if(outputModel != null) {
			printShowOutputModel();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setSelection(Object element) {
		
		// Tree elements are expected to be property observables, and this cast throws for anything
		// else.
		GloopPropertyObservable property =  (GloopPropertyObservable)  element;
		
		// A model node, or an array item whose value is a model, has no single text value, so the
		// logo is shown instead of text.
		if (property instanceof GloopModelObservable 
				|| (property instanceof GloopArrayItem 
						&& ((GloopArrayItem<GloopModel>) property).getValue() instanceof GloopModel)) {	
			detailStackLayout.topControl = detailLogoLbl;
			detailLogoLbl.getParent().layout();
		} else {
			setTextValue(property);
			detailStackLayout.topControl = detailText;
			detailText.getParent().layout();
		}
	}
	
	/**
	 * Builds the detail text. A scalar array item shows its value. An array of scalars shows one
	 * element per line, so a list of 1, 2 and 3 gives "1\n2\n3". A non-array, non-model object
	 * shows String.valueOf of its value. Every other case leaves the empty string, which clears
	 * the pane.
	 */
	@SuppressWarnings("unchecked")
	private void setTextValue(GloopPropertyObservable property) {
	
		String value = "";
		
		if(property instanceof GloopArrayItem) {
			GloopArrayItem<Object> arrayValue = (GloopArrayItem<Object>) property;
			// Wrapper types and strings count as scalars. A null or composite item value leaves
			// the text empty.
			if(arrayValue.getValue() != null 
					&& (arrayValue.getValue().getClass().isPrimitive() 
							|| Primitives.isWrapperType(arrayValue.getValue().getClass()) 
							|| arrayValue.getValue() instanceof String)) {
				value = String.valueOf(arrayValue.getValue());
			}
		} else if (property instanceof GloopObjectObservable) {
			GloopObjectObservable<?> object = (GloopObjectObservable<?>) property;
			if(object.isArray() && object.getValue() instanceof List) {			
				List<?> values = (List<?>)object.getValue();
				// The scalar check looks at the first element only, and the remaining elements are
				// printed with String.valueOf regardless of type, so a null prints "null".
				if(!values.isEmpty() && values.get(0) != null
						&& (values.get(0).getClass().isPrimitive() 
						|| Primitives.isWrapperType(values.get(0).getClass()) 
						|| values.get(0) instanceof String)) {	
					value = String.join("\n", values.stream().map(String::valueOf).toArray(String[]::new));
				}
			} else if(!object.isArray() && !(property instanceof GloopModelObservable)){
				value = String.valueOf(object.getValue());
			}
		}
		
		detailText.setText(value);
	}
	
	/**
	 * Only the first non-null model sticks. A null with no earlier model leaves the field null, so
	 * a later call can still set one. Once initialized, a null clears the views through setModel.
	 */
	public void setOutputModel(GloopModel outputModel) {
		
		if(this.outputModel != null) {
			// Output model has already been set; only the first one is kept.
			return;
		}
		
		this.outputModel = outputModel;
		
		// Before createControl there are no widgets. createControl writes the marker and
		// setActionBars calls setModel.
		if(!initialized) {
			return;
		}
	
		if(outputModel != null) {
			printShowOutputModel();
		}
		
		setModel();
	}
	
	/**
	 * Brings the model view to the top, even while it still shows the placeholder. It then syncs
	 * the radio buttons, enables expand and collapse, and focuses the tree.
	 */
	public void showOutputModel() {
		stackLayout.topControl = modelViewComposite;
		composite.layout();
		// updateActions uses the action fields, which exist only after setActionBars.
		updateActions();
		modelViewer.getTree().setFocus();
	}
	
	/**
	 * Writes the marker on a new line of standard output, where the pattern listener turns it into
	 * a link. With no stream, or on an IOException, no marker appears.
	 */
	private void printShowOutputModel() {
		IOConsoleOutputStream out = this.console.getStream(IDebugUIConstants.ID_STANDARD_OUTPUT_STREAM);
		if (out != null) {
			try {
				out.write("\n" + SHOW_OUTPUT);
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Pushes outputModel into the tree, JSON and XML views. With a null model all three are
	 * emptied instead.
	 */
	private void setModel() {
	
		if(outputModel == null) {

			modelViewer.setGloopModel(null);
			jsonViewer.getDocument().set("");
			xmlViewer.getDocument().set("");
			
		} else {
		
			GloopModelObservable observableModel = (GloopModelObservable) GloopObservableFactory.make(
					CoderGloopResolver.empty(), 
					false, 
					null, 
					outputModel);
			// Read-only, so the tree cannot edit the output it displays.
			observableModel.setReadOnly(true);			
			modelViewer.setGloopModel(observableModel);
			modelViewer.applyMatchers();
			
			jsonViewer.getDocument().set(outputModel.asJson(true, false));
			xmlViewer.getDocument().set(outputModel.asXml(false));
			
			// Replaces the "No Output" placeholder now that there is a model to show.
			modelViewStackLayout.topControl = modelViewerSash;
			modelViewComposite.layout();
			
			if(autoShowOutput) {
				showOutputModel();
				console.activate();
			}
		}
	}
	
	/**
	 * The four view actions go into their own separator group, placed before the console output
	 * group. Expand and collapse start disabled, because the log view is on top at first. The
	 * auto-show check box is appended after the superclass has added its actions. setModel runs
	 * last because its auto-show path calls updateActions, which needs all the actions.
	 */
	@Override
	public void setActionBars(IActionBars actionBars) {
		actionBars.getToolBarManager().insertBefore(IConsoleConstants.OUTPUT_GROUP, 
				new Separator("io.toro.coder.gloop.debug.ui.console.GloopConsole.viewsGroup"));
		actionBars.getToolBarManager().appendToGroup("io.toro.coder.gloop.debug.ui.console.GloopConsole.viewsGroup", showLogsAction = new ShowLogsAction());
		actionBars.getToolBarManager().appendToGroup("io.toro.coder.gloop.debug.ui.console.GloopConsole.viewsGroup", showModelTreeAction = new ShowModelTreeAction());
		actionBars.getToolBarManager().appendToGroup("io.toro.coder.gloop.debug.ui.console.GloopConsole.viewsGroup", showJsonAction = new ShowJsonAction());
		actionBars.getToolBarManager().appendToGroup("io.toro.coder.gloop.debug.ui.console.GloopConsole.viewsGroup", showXmlAction = new ShowXmlAction());
		collapseAllAction = new CollapseAllAction();
		collapseAllAction.setEnabled(false);
		actionBars.getToolBarManager().appendToGroup(IConsoleConstants.OUTPUT_GROUP, collapseAllAction);
		expandAllAction = new ExpandAllAction();
		expandAllAction.setEnabled(false);
		actionBars.getToolBarManager().appendToGroup(IConsoleConstants.OUTPUT_GROUP, expandAllAction);
		super.setActionBars(actionBars);
		actionBars.getToolBarManager().appendToGroup(IConsoleConstants.OUTPUT_GROUP, 
				autoShowOutputAction = new AutoShowOutputAction(autoShowOutput));
		
		if(outputModel != null) {
			setModel();
		}
		
	}
	
	/**
	 * The radio states follow the outer stack's topControl. Expand and collapse are enabled only
	 * while the model view is on top. If the top control is none of the four views, the radios are
	 * left as they are, but expand and collapse are still disabled.
	 */
	private void updateActions() {
		
		if(stackLayout.topControl.equals(modelViewComposite)) {
			expandAllAction.setEnabled(true);
			collapseAllAction.setEnabled(true);
			showModelTreeAction.setChecked(true);
			showLogsAction.setChecked(false);
			showJsonAction.setChecked(false);
			showXmlAction.setChecked(false);
		} else {
			
			if(stackLayout.topControl.equals(logViewer.getControl())) {
				showModelTreeAction.setChecked(false);
				showLogsAction.setChecked(true);
				showJsonAction.setChecked(false);
				showXmlAction.setChecked(false);
			} else if(stackLayout.topControl.equals(jsonViewer.getControl())) {
				showModelTreeAction.setChecked(false);
				showLogsAction.setChecked(false);
				showJsonAction.setChecked(true);
				showXmlAction.setChecked(false);
			} else if(stackLayout.topControl.equals(xmlViewer.getControl())) {
				showModelTreeAction.setChecked(false);
				showLogsAction.setChecked(false);
				showJsonAction.setChecked(false);
				showXmlAction.setChecked(true);
			}
					
			expandAllAction.setEnabled(false);
			collapseAllAction.setEnabled(false);
		}
		
	}
	
	/**
	 * The field is updated before the preference is written. That way, the notification that
	 * prefListener receives finds no difference and does nothing.
	 */
	private void setAutoShowOutput(boolean autoShowOutput) {
		if(this.autoShowOutput != autoShowOutput) {
			this.autoShowOutput = autoShowOutput;
			GloopDebugUIPlugin.getInstance().getPreferenceStore().setValue(
					"autoShowOutput", this.autoShowOutput);
		}
	}
	
	@Override
	public void setFocus() {
		// Focus goes to whichever view is currently on top.
		stackLayout.topControl.setFocus();
	}

	@Override
	public Control getControl() {
		return composite;
	}
	
	private class ShowLogsAction extends Action {
		public ShowLogsAction() {
			super("Logs", IAction.AS_RADIO_BUTTON);
			setToolTipText("Show logs");
			setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.SHOW_LOGS));		
			setChecked(true);
		}
		
		public void run() {
			stackLayout.topControl = logViewer.getControl();
			composite.layout();
			updateActions();
		}
	}
	
	private class ShowModelTreeAction extends Action {
		public ShowModelTreeAction() {
			super("Model", IAction.AS_RADIO_BUTTON);
			setToolTipText("Show Model ouput");
			setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.MODEL_TYPE));		
		}
		
		public void run() {
			showOutputModel();	
		}	
	}
	
	private class ShowJsonAction extends Action {
		public ShowJsonAction() {
			super("JSON", IAction.AS_RADIO_BUTTON);
			setToolTipText("Show JSON ouput");
			setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.JSON));		
		}
		
		public void run() {
			stackLayout.topControl = jsonViewer.getControl();
			composite.layout();
			updateActions();
		}
		
	}
	
	private class ShowXmlAction extends Action {
		public ShowXmlAction() {
			super("XML", IAction.AS_RADIO_BUTTON);
			setToolTipText("Show XML ouput");
			setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.XML));		
		}
		
		public void run() {
			stackLayout.topControl = xmlViewer.getControl();
			composite.layout();
			updateActions();
		}
		
	}
	
	private class AutoShowOutputAction extends Action {
		
		public AutoShowOutputAction(boolean autoShowOutput) {
			super("Show Console When Output Changes", IAction.AS_CHECK_BOX);
			setToolTipText("Show Console When Output Changes");
			setChecked(autoShowOutput);
			setIcon(autoShowOutput);
		}
		
		@Override
		public void run() {
			// For a check-box action, isChecked already holds the toggled state when run is
			// called.
			GloopConsolePage.this.setAutoShowOutput(isChecked());
			setIcon(isChecked());
		}
		
		private void setIcon(boolean autoShowOutput) {
			if(autoShowOutput) {
				setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.CONSOLE_ACTIVE));
			} else {
				setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.CONSOLE_INACTIVE));
			}
		}
	}
	
	private class ExpandAllAction extends Action {
		public ExpandAllAction() {
			super("Expand All");
			setToolTipText("Expand All");
			setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.EXPAND));		
		}
		
		@Override
		public void run() {
			modelViewer.safeExpandAll();
		}
	}
	
	private class CollapseAllAction extends Action {
		public CollapseAllAction() {
			super("Collapse All");
			setToolTipText("Collapse All");
			setImageDescriptor(CoderUIPlugin.getImageDescriptor(Images.COLLAPSE));		
		}
		
		@Override
		public void run() {
			modelViewer.getViewer().collapseAll();
		}
	}
	
	@Override
	public void dispose() {
		// Undoes both registrations made in the constructor before the superclass disposes.
		GloopDebugUIPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(prefListener);
		console.removePatternMatchListener(showOutputModelListener);
		super.dispose();
	}
	
	private class ShowOutputModelPatternListener implements IPatternMatchListener {
		
		@Override
		public void connect(TextConsole console) {
		}

		@Override
		public void disconnect() {
			// Its links call into this page, so they go with it.
			try {
				// getPositions returns an array, so removing positions while looping over it is
				// fine. Links made by other listeners are left in place.
				for (Position position : console.getDocument().getPositions(ConsoleHyperlinkPosition.HYPER_LINK_CATEGORY)) {
					if (((ConsoleHyperlinkPosition) position).getHyperLink() instanceof ShowOutputModelLink link
							&& link.getListener() == this) {
						console.getDocument().removePosition(ConsoleHyperlinkPosition.HYPER_LINK_CATEGORY, position);
					}
				}
			} catch (BadPositionCategoryException e) {
			}
		}

		@Override
		public void matchFound(PatternMatchEvent event) {
			try {
				// Each match becomes a link spanning exactly the marker text. A
				// BadLocationException leaves that match without a link.
				console.addHyperlink(new ShowOutputModelLink(), event.getOffset(), event.getLength());
			} catch (BadLocationException e) {
			}
		}
		
		@Override
		public String getPattern() {
			// The marker contains no regex metacharacters, so it matches as literal text.
			return SHOW_OUTPUT;
		}
		
		@Override
		public int getCompilerFlags() {
			return 0;
		}
		
		@Override
		public String getLineQualifier() {
			// With no qualifier, every line is tested against the pattern.
			return null;
		}
		
		private class ShowOutputModelLink implements IHyperlink {

			@Override
			public void linkEntered() {
			}

			@Override
			public void linkExited() {
			}

			@Override
			public void linkActivated() {
				GloopConsolePage.this.showOutputModel();
			}
			
			/**
			 * Lets disconnect tell this listener's links apart from links made by another page's
			 * listener.
			 */
			private ShowOutputModelPatternListener getListener() {
				return ShowOutputModelPatternListener.this;
			}
			
		}
	}

}
