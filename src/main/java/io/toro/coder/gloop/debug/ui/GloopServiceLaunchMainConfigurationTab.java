/*
 * Builds the launch-configuration tab for running a Gloop service. The user picks a .gloop file in
 * the workspace, and the tab loads that service's input model into a tree viewer. There the model
 * can be edited, imported, exported or pasted, and the path, the ask-for-input flag and the model
 * as JSON are saved into the launch configuration. initializeFrom fills the shared resolver and
 * rebuilds the model either from saved JSON or from the service's declared input. Edits call
 * scheduleUpdateJob through a property listener, and performApply writes everything back.
 * createControl must run before initializeFrom because it creates the widgets and the resolver,
 * and the two editable flags only change visibility if set before createControl.
 */
package io.toro.coder.gloop.debug.ui;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewerToolBar;
import io.toro.coder.gloop.ui.modelviewer.dnd.GloopArrayItemDropAdapter;
import io.toro.coder.gloop.ui.modelviewer.dnd.GloopArrayItemPasteAdapter;
import io.toro.coder.gloop.ui.modelviewer.dnd.GloopModelTextTransferAdapter;
import io.toro.coder.gloop.ui.modelviewer.dnd.GloopPropertyDragAdapter;
import io.toro.coder.gloop.ui.util.ContextActivatingFocusListener;
import io.toro.coder.ui.control.MenuDropDownAction;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.dnd.CompositeDropAdapter;
import io.toro.coder.ui.navigator.ResourceLabelProvider;
import io.toro.coder.ui.util.ActionUtil;
import io.toro.coder.ui.util.ClipboardUtil;
import io.toro.coder.ui.util.FileExtensionViewerFilter;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.AbstractGloopService;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The main tab for Gloop Service Launches
 */
public class GloopServiceLaunchMainConfigurationTab extends AbstractLaunchConfigurationTab {
    
    /** Whether the Service Location controls are displayed or not */
    protected boolean editableServicePath = true;
    /**
     * When false, the ask-for-input label and check box are excluded from the grid; this is read
     * only while createModelInputControls builds them.
     */
    protected boolean editableShowInputButton = true;

    /**
     * Created even when the location controls are hidden, so code that reads it can rely on it
     * being non-null after createControl.
     */
    private Text servicePathText;
    /**
     * Workspace path of the service file, updated on every keystroke by the modify listener and by
     * initializeFrom; it is empty when the configuration has no path attribute, and it drives
     * isValid, performApply and the suggested export file name.
     */
    private String servicePath;
    private Button showInputDialogBtn;
    private GloopModelViewer modelViewer;
    /**
     * The input model currently shown, or null when no service could be loaded; performApply
     * removes the saved JSON attribute while it is null.
     */
    private GloopModel model;
    /**
     * A single resolver instance that the viewer receives at construction; it is refilled in place
     * with setFrom, so the viewer sees a new service's types without being rebuilt.
     */
    private CoderGloopResolver modelResolver;
    
    /** An internal state variable that helps cut unnecessary work when Text widget focus is lost */
    protected boolean servicePathChanged;

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        // The resolver must exist before createModelInputControls constructs the model viewer,
        // which keeps this same instance.
        this.modelResolver = CoderGloopResolver.empty();
        Composite component = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults()
            .grab(true, true)
            .applyTo(component);
        setControl(component);
        
        // Five columns fit both control rows: the location label, the text spanning three cells
        // and Browse; then the ask label, check box, Export, Import and Reset.
        GridLayoutFactory.swtDefaults()
            .margins(10, 10)
            .numColumns(5)
            .applyTo(component);
            
        Label serviceLocLbl = LabelBuilder.newLabel(component, "Service Location:")
            .layoutData(GridDataFactory.swtDefaults().create())
            .build();
        
        this.servicePathText = new Text(component, SWT.BORDER);
        // Only records the new path and marks it dirty; reloading the model on every keystroke
        // would be costly, so that waits for focus loss. This also fires for setText calls from
        // initializeFrom and handleBrowse.
        servicePathText.addModifyListener(e -> {
            servicePathChanged = true;
            servicePath =  this.servicePathText.getText();
            scheduleUpdateJob();
        });
        // Reloads only if the text changed since the last load; loadInputModel clears the flag, so
        // repeated focus changes do nothing.
        servicePathText.addListener(SWT.FocusOut,  e -> {
            if(servicePathChanged) {
                loadInputModel(servicePathText.getText());
            }
        });
        GridDataFactory.swtDefaults()
            .span(3, 1)
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .applyTo(servicePathText);
        
        Button browseBtn = new Button(component, SWT.PUSH);
        GridDataFactory.swtDefaults().applyTo(browseBtn);
        browseBtn.setText("Browse...");
        browseBtn.addSelectionListener(new ISelectionListener() {
            @Override
            public void onSelection(SelectionEvent e) {
                handleBrowse();
            }
        });
        
        // Excluded widgets still exist, which is why initializeFrom and handleBrowse check the
        // same flag before touching them.
        if(! this.editableServicePath) { // hide the controls for editing the service location
            GridUtil.exclude(serviceLocLbl);
            GridUtil.exclude(servicePathText);
            GridUtil.exclude(browseBtn);
        }
        
        createModelInputControls(component);
    }
    
    /**
     * Create controls for editing the input {@link GloopModel} for a service
     * @param parent - The parent {@link Composite} control
     */
    protected void createModelInputControls(Composite parent) {
        // Lays out the second row of controls, the Input Model label and then the viewer area
        // spanning all five columns beneath them.
        Label askForInputLbl = LabelBuilder.newLabel(parent, "Always ask for input:")
            .toolTipText("Show the dialog to edit the input Gloop Model at every launch")
            .layoutData(GridDataFactory.swtDefaults().create())
            .build();
        
        showInputDialogBtn = new Button(parent, SWT.CHECK);
        GridDataFactory.swtDefaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .applyTo(showInputDialogBtn); 
        showInputDialogBtn.addSelectionListener(new ISelectionListener() {
            @Override
            public void onSelection(SelectionEvent e) {
                scheduleUpdateJob();
            }
        });
        if( ! this.editableShowInputButton) {
            GridUtil.exclude(askForInputLbl);
            GridUtil.exclude(showInputDialogBtn);
        }
        
        // Action ids for the export menu; the import menu reuses the same strings, which is
        // harmless because the two menus are separate managers.
        final String EXPORT_TO_FILE = "file";
        final String EXPORT_TO_CLIPBOARD = "clipboard";
        
        Button exportBtn = ButtonBuilder.newButton(parent, SWT.PUSH, "Export...")
            .layoutData(GridDataFactory.swtDefaults().create())
            .build();
        
        // The drop-down is not tied to a tool item; the button's selection listener opens it at
        // the button's bounds.
        MenuDropDownAction exportMenu = new MenuDropDownAction(parent, null, null, null);
        exportMenu.getMenuManager().add(ActionUtil.createAction(EXPORT_TO_FILE, 
                "To File", "Export the Gloop Model to a file", null, IAction.AS_PUSH_BUTTON, 
                this::exportInputModelToFile));
        exportMenu.getMenuManager().add(ActionUtil.createAction(EXPORT_TO_CLIPBOARD, 
                "To Clipboard", "Export the Gloop Model to the clipboard", null, IAction.AS_PUSH_BUTTON, 
                this::copyInputModel));

        exportBtn.addSelectionListener(new ISelectionListener() {
            @Override
            public void onSelection(SelectionEvent e) {
                exportMenu.showMenu(exportBtn.getBounds());
            }
        });
        
        final String IMPORT_FROM_FILE = "file";
        final String IMPORT_FROM_CLIPBOARD = "clipboard";
        
        Button importBtn = ButtonBuilder.newButton(parent, SWT.PUSH, "Import...")
            .layoutData(GridDataFactory.swtDefaults().create())
            .build();
        
        MenuDropDownAction importMenu = new MenuDropDownAction(parent, null, null, null);
        importMenu.getMenuManager().add(ActionUtil.createAction(IMPORT_FROM_FILE, 
                "From File", "Set input model from a file", null, IAction.AS_PUSH_BUTTON, 
                this::handleLoadFromFile));
        importMenu.getMenuManager().add(ActionUtil.createAction(IMPORT_FROM_CLIPBOARD, 
                "From Clipboard", "Set input model from clipboard", null, IAction.AS_PUSH_BUTTON, 
                this::pasteInputModel));

        importBtn.addSelectionListener(new ISelectionListener() {
            @Override
            public void onSelection(SelectionEvent e) {
                importMenu.showMenu(importBtn.getBounds());
                
            }
        });
        
        // Reset reloads the service's declared input, discarding every edit made in the viewer.
        Button resetBtn = new Button(parent, SWT.PUSH);
        resetBtn.setText("Reset");
        GridDataFactory.swtDefaults().applyTo(resetBtn);
        resetBtn.addSelectionListener(new ISelectionListener() {
            @Override
            public void onSelection(SelectionEvent e) {
                resetInputModel();
            }
        });
        LabelBuilder.newLabel(parent, "Input Model:")
            .layoutData(GridDataFactory.swtDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .span(4, 1).create());
        
        // -- Add a Gloop Model Viewer -----------------------------------------
        
        Composite modelViewerComposite = new Composite(parent, SWT.NONE);
        // The viewer area spans the full row and takes spare height, so the tree grows with the
        // dialog.
        GridDataFactory.fillDefaults()
            .span(5, 1)
            .grab(true, true)
            .applyTo(modelViewerComposite);
        GridLayoutFactory.fillDefaults()
            .spacing(0, 0)
            .applyTo(modelViewerComposite);
        
        GloopModelViewerToolBar toolBar = new GloopModelViewerToolBar(modelViewerComposite, 60);
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(toolBar);
        
        this.modelViewer = new GloopModelViewer(modelViewerComposite, this.modelResolver, 
                6144);
        GridDataFactory.fillDefaults()
            .grab(true, true)
            .applyTo(modelViewer);
        // hide the item objects of array models
        ViewerFilter filter = new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if(parentElement instanceof GloopModelObservable && element instanceof GloopObjectObservable) {
                    GloopModelObservable model = (GloopModelObservable) parentElement;
                    if(model.isArray()) {
                        return false;
                    }
                }
                return true;
            }
        };
        modelViewer.getViewer().addFilter(filter);
        GloopPropertyDragAdapter.support(modelViewer);
        modelViewer.addPasteAdapter(new GloopArrayItemPasteAdapter(modelViewer, true));
        // One text transfer adapter is registered both as a drop handler and as a paste adapter,
        // so dropped and pasted text are handled by the same code.
        GloopModelTextTransferAdapter transferAdapter = new GloopModelTextTransferAdapter(modelViewer);
        // Drops accept local selections, files and text, and the composite adapter combines the
        // array-item handler with the text handler.
        CompositeDropAdapter.adapt(modelViewer.getViewer(), 
            DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK,
            new Transfer[] { 
                LocalSelectionTransfer.getTransfer(),  
                FileTransfer.getInstance(),
                TextTransfer.getInstance() }, 
            ImmutableSet.of( 
                new GloopArrayItemDropAdapter(modelViewer, true),
                transferAdapter));
        modelViewer.addPasteAdapter(transferAdapter);
        modelViewer.setPreviewIncludeNulls(false);
        modelViewer.setToolBar(toolBar);
        
        // Two named separators are added to the viewer's menu; Copy and Paste are appended to the
        // second group below.
        MenuManager menuManager = modelViewer.createMenu(true, 
            new IContributionItem[] {
                new Separator("gloopModelViewer.edit"),
                new Separator("gloopServiceViewer.copy") });
        menuManager.appendToGroup("gloopServiceViewer.copy", 
            ActionUtil.newAction("Copy")
                .image(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY))
                .accelerator(SWT.MOD1 | 'c')
                .onRun(() -> { modelViewer.copy(false); })
                .build());
        menuManager.appendToGroup("gloopServiceViewer.copy", 
            ActionUtil.newAction("Paste")
                .image(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_PASTE))
                .accelerator(SWT.MOD1 | 'v')
                .onRun(() -> { modelViewer.paste(); })
                .build());
        // Gives the focus listener the workbench context service and two Gloop context ids, which
        // it receives for the tree's focus changes.
        modelViewer.getTree().addFocusListener(
                new ContextActivatingFocusListener(
                    PlatformUI.getWorkbench().getService(IContextService.class), 
                    new String[] { 
                        "io.toro.coder.gloop.ui.contexts.GloopContext",
                        "io.toro.coder.gloop.ui.contexts.EditingGloopModelContext" }));
        // Handles shortcuts on key release: MOD1+v pastes, MOD1+c copies, MOD1+Shift+z redoes and
        // MOD1+z undoes.
        modelViewer.getViewer().getControl().addKeyListener(new KeyListener() {
            @Override public void keyPressed(KeyEvent e) {
                // no-op
            }
            @Override public void keyReleased(KeyEvent e) {
                if((e.stateMask & SWT.MOD1) != 0) {
                    if(e.keyCode == 'v') {
                        modelViewer.paste();
                    } else if(e.keyCode == 'c') {
                        modelViewer.copy(false);
                    } else if(e.keyCode == 'z' && (e.stateMask & SWT.MOD2) != 0) {
                        modelViewer.getUndoManager().redo();
                    } else if(e.keyCode == 'z'){
                        modelViewer.getUndoManager().undo();
                    }
                }
            }});
        // Puts keyboard focus on the tree so the shortcuts above work without a click first.
        modelViewer.getTree().setFocus();
    }
    
    /**
     * Sets whether the Service Location controls are displayed or not.
     * 
     * @param editableServicePath - a boolean value
     */
    public void setEditableServicePath(boolean editableServicePath) {
        // Visibility is decided in createControl, so calling this afterwards only changes the
        // checks in initializeFrom and handleBrowse.
        this.editableServicePath = editableServicePath;
    }
    
    /**
     * Sets whether the Show Input Dialog button is displayed or not.
     * 
     * @param editableShowInputButton - a boolean value
     */
    public void setEditableShowInputButton(boolean editableShowInputButton) {
        this.editableShowInputButton = editableShowInputButton;
    }
    
    /**
     * This implementation does nothing by default since there
     * are no default configuration attributes common to all launch types.
     * Subclasses should override to set appropriate default configuration attributes.
     * 
     * @param configuration - a launch configuration working copy
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            // The path defaults to an empty string, so servicePath is non-null after this line
            // even for a new configuration.
            servicePath = configuration.getAttribute("io.toro.coder.debug.servicePath", "");
            if(this.editableServicePath) {
                servicePathText.setText(servicePath);
            }
            // The resolver is refilled before the model is built so that types in saved JSON
            // resolve against this service.
            this.modelResolver.setFrom(CoderGloopResolver.from(servicePath));
            // setText above fired the modify listener and set the flag; clearing it stops the
            // first focus loss from reloading and discarding the saved model.
            servicePathChanged = false;
            showInputDialogBtn.setSelection(configuration.getAttribute(
                    "showGloopInputDialog", false));
            String json = configuration.getAttribute(
                    "gloopInputModel", "");
            // Saved JSON takes precedence over the declared input. An empty value, which
            // performApply writes when the model serialises to "null", falls through to a fresh
            // load.
            if(! Strings.isNullOrEmpty(json)) {
                initializeInputModel(json);
            } else {
                loadInputModel(servicePath);
            }
        } catch (CoreException e) {
            // A configuration read failure is both logged and shown, and the tab keeps whatever it
            // had already set.
            StatusManager.getManager()
                .handle(ExceptionUtil.createMultiStatus("Failed to initliaze configuration", e), 
                StatusManager.LOG | StatusManager.SHOW);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // The launchConfig argument is ignored; validity depends on this tab's servicePath. An
        // empty path or one with an empty namespace fails first, then a path whose file cannot be
        // found.
        if(servicePath.isEmpty() || CoderResourceUtil.getNamespace(servicePath).isEmpty()) {
            setErrorMessage("Invalid service location");
            return false;
        }
        if(! CoderResourceUtil.findFile(servicePath).isPresent()) {
            setErrorMessage(String.format("'%s' doesn't exist", servicePath));
            return false;
        }
        // Clearing the message on success removes any error left by an earlier failed check.
        setErrorMessage(null);
        return true;
    }
    
    /**
     * Determines if the current input {@link GloopModel} model is valid.
     * <p>Subclasses may override</p>
     * 
     * @return {@link String} - a string describing the error on validation failure <code>null</code> on success.
     */
    public String isInputModelValid() {
        // A null model counts as valid; any exception from validate becomes the returned message,
        // and null means valid.
        if(this.model != null) {
            try {
                this.model.validate();
            } catch(Exception e) {
                return e.getLocalizedMessage();
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Attribute keys must match those read in initializeFrom, or a saved configuration would
        // not reload its values.
        configuration.setAttribute("io.toro.coder.debug.servicePath", servicePath);
        configuration.setAttribute("showGloopInputDialog", 
                showInputDialogBtn.getSelection());
        if(this.model != null) {
            // Commits any cell edit still open in the tree so the serialised JSON includes it.
            modelViewer.getViewer().applyEditorValue();
            String json = model.asJson(false, false);
            // A model with no value serialises to the text "null"; storing an empty string instead
            // makes initializeFrom reload the declared input rather than parse it.
            if(Objects.equals("null", json)) {
                json = "";
            }
            configuration.setAttribute("gloopInputModel", json);
        } else {
            // Removing the attribute, rather than storing an empty one, also makes initializeFrom
            // fall back to loading the declared input.
            configuration.removeAttribute("gloopInputModel");
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    @Override
    public String getName() {
        return "Main";
    }
    
    /**
     * Gets the current input {@link GloopModel} for the service at servicePath {@link String}
     * 
     * @param servicePath - {@link String}
     * @return {@link GloopModel} or <code>null</code> if no service could be loaded from the path.
     */
    protected GloopModel getServiceInput(String servicePath) {
        // Returns null in three cases: no file at the path, unmarshall returning null, or any
        // exception while reading, which is also logged and shown. Callers must handle each of
        // them.
        return CoderResourceUtil.findFile(servicePath).map(file -> {
            try {
                AbstractGloopService service = AbstractGloopService.unmarshall(file.getContents());
                if(service == null) {
                    return null;
                } else {
                    return service.getInput();
                }
            } catch(Exception e) {
                StatusManager.getManager()
                    .handle(ExceptionUtil.createMultiStatus("Failed to load service's input model", e), 
                        StatusManager.LOG | StatusManager.SHOW);
                return null;
            }
        }
        ).orElse(null);
    }

    /**
     * @return {@link GloopModelViewer} - the model Viewer
     */
    public GloopModelViewer getModelViewer() {
        return modelViewer;
    }

    private void loadInputModel(String servicePath) {
        // The resolver is refilled for the service, so the model's types resolve against it.
        this.modelResolver.setFrom(CoderGloopResolver.from(servicePath));
        // A null input clears the viewer and sets model to null through setModelViewerInput.
        GloopModel input = getServiceInput(servicePath);
        setModelViewerInput(input);
        // Clearing the flag here means a focus loss right after a browse or reset does not reload
        // the same service again.
        servicePathChanged = false;
    }
    
    private void initializeInputModel(String json) {
        // Saved JSON is applied as the value of a fresh copy of the service's declared input, so
        // the shown model keeps the service's current structure. If the service cannot be loaded,
        // the viewer and the model field are left as they were.
        try {
            GloopModel serviceInput = getServiceInput(servicePath);
            if(serviceInput != null) {
                // Resolves the declared input against the shared resolver before the saved value
                // is set onto it.
                serviceInput.resolveModel(this.modelResolver);
                try {
                    GloopModel inputModel = (GloopModel) GloopModel.fromJson(json);
                    serviceInput.setValue(inputModel);
                    setModelViewerInput(serviceInput);
                } catch (Exception e) {
                    // A parse failure is only logged, not shown, and the model falls back to the
                    // declared input; the JSON is included in the logged message.
                    StatusManager.getManager()
                        .handle(ExceptionUtil.createMultiStatus(
                        "Failed to intiliaze service's input model from saved JSON:\n" + json, e), 
                        StatusManager.LOG);
                    resetInputModel();
                }
            }
        }catch (Exception e) {
            // Any other failure is only printed, leaving the viewer unchanged.
            e.printStackTrace();
        }
    }
    
    private void setModelViewerInput(GloopModel model) {
        this.model = model;
        // Expanded and selected paths are captured before replacing the input and restored after,
        // so a reload, import or reset keeps the tree state wherever the same paths still exist.
        TreePath []expandedPaths = modelViewer.getExpandedPaths();
        TreePath []selectionPaths = modelViewer.getSelectionPaths();
        if(model == null) {
            modelViewer.setGloopModel(null);
        } else {
            // The observable wraps the model with the shared resolver; its property listener calls
            // scheduleUpdateJob so each edit marks the tab changed.
            GloopModelObservable modelObservable = 
                    (GloopModelObservable) GloopObservableFactory.make(this.modelResolver, false, null, 
                            model);
            modelObservable.addPropertyChangeListener(e -> {
                scheduleUpdateJob();
            });
            modelViewer.setGloopModel(modelObservable);
        }
        modelViewer.expand(expandedPaths);
        modelViewer.select(selectionPaths);
    }

    private void handleBrowse() {
        // Browsing is refused when the location controls are hidden, even though the method is
        // private.
        if(! this.editableServicePath) { // abort the browsing if not editable
            return;
        }
        // The dialog lists the whole workspace from its root, allows one selection and shows only
        // files with the gloop extension.
        ElementTreeSelectionDialog treeDialog = new ElementTreeSelectionDialog(getShell(), 
                new ResourceLabelProvider(), new WorkbenchContentProvider());
        treeDialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        treeDialog.setAllowMultiple(false);
        treeDialog.setTitle("Select Gloop file");
        treeDialog.addFilter(new FileExtensionViewerFilter(new String[] { "gloop" }));
        if(treeDialog.open() == Window.OK) {
            IFile file = (IFile) treeDialog.getFirstResult();
            // Picking the path already in the text box does nothing. Otherwise setText fires the
            // modify listener and loadInputModel then loads at once and clears the dirty flag.
            if(file != null && ! file.getFullPath().toString().equals(servicePathText.getText())) {
                servicePathText.setText(file.getFullPath().toString());
                loadInputModel(servicePathText.getText());
                scheduleUpdateJob();
            }
        }
    }
    
    private void handleLoadFromFile() {
        // Only .json and .xml are offered; cancelling returns null and nothing changes.
        FileDialog fileDialog = new FileDialog(getShell());
        fileDialog.setFilterExtensions(new String[] { "*.json", "*.xml" });
        fileDialog.setText("Select a file");
        String filePath = fileDialog.open();
        if(filePath != null) {
            File file = FileUtils.getFile(filePath);
            GloopModel importedModel = loadInputModelFromFile(file);
            if(importedModel != null) {
                try {
                    // The imported value is set onto the current model, then setModelViewerInput
                    // rebuilds the observable so the tree shows it, and every node is expanded.
                    this.model.setValue(importedModel);
                    setModelViewerInput(this.model);
                    modelViewer.safeExpandAll();
                    scheduleUpdateJob();
                } catch (Exception e) {
                    // An import failure is shown to the user but not logged, and the model may
                    // already hold part of the change.
                    StatusManager.getManager()
                        .handle(ExceptionUtil.createMultiStatus("Failed to initialize service's input model from loaded file", e), 
                            StatusManager.SHOW);
                }
            }
        }
    }
    
    private void copyInputModel() {
        // The whole input model, not the tree selection, is serialised; an empty result leaves the
        // clipboard untouched.
        if(modelViewer.getGloopModel() != null) {
            String json = model.asJson(true, false);
            if(! json.isEmpty()) {
                // Each call creates its own Clipboard for the current display and disposes it once
                // the text is set.
                Clipboard clipboard = new Clipboard(Display.getCurrent());
                clipboard.setContents(new Object[] {json}, new Transfer[] { TextTransfer.getInstance() });
                clipboard.dispose();
            }
        }
    }
    
    private void exportInputModelToFile() {
        // Nothing happens when the viewer has no model or the serialised text is empty.
        if(modelViewer.getGloopModel() != null) {
            String json = model.asJson(true, false);
            if(! json.isEmpty()) {
                FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
                fileDialog.setText("Select location");
                // Suggests a name from the service path: for example "/proj/svc/Foo.gloop" loses
                // its extension to "/proj/svc/Foo", whose last segment gives "Foo.json".
                IPath path = new Path(servicePath).removeFileExtension();
                fileDialog.setFileName(path.lastSegment() + ".json");
                String filePath = fileDialog.open();
                // A cancelled dialog returns null, so no file is written.
                if(!Strings.isNullOrEmpty(filePath)) {
                    File file = new File(filePath);
                    try {
                        // The text is written with the platform's default charset because getBytes
                        // is called with no argument; a failure is printed and shown.
                        Files.write(json.getBytes(), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        StatusManager.getManager().handle(ExceptionUtil.createMultiStatus("Failed to export model to file", e), 
                                StatusManager.SHOW);
                    }
                }
            }
        }
    }
    
    private GloopModel loadInputModelFromFile(File file) {
        // The parser is chosen by an exact, case-sensitive extension match: "in.json" is parsed as
        // JSON, while "in.JSON" matches neither branch and returns null without any message.
        GloopModel importedModel = null;
        try {
            String fileExtension = FilenameUtils.getExtension(file.getName());
            // try-with-resources closes the reader even when parsing throws; any read or parse
            // error is shown and null is returned.
            try (FileReader fileReader = new FileReader(file)) {
                if(Objects.equals(fileExtension, "json")) {
                    importedModel = (GloopModel) GloopModel.fromJson(CharStreams.toString(fileReader));
                } else if(Objects.equals(fileExtension, "xml")) {
                    importedModel = (GloopModel) GloopModel.fromXml(CharStreams.toString(fileReader));
                }
            }
        } catch (Exception e) {
            StatusManager.getManager().handle(ExceptionUtil.createMultiStatus("Failed to load model from file", e), 
                        StatusManager.SHOW);
        }
        return importedModel;
    }
    
    /*
     * Paste into the input Gloop Model from the clipboard
     */
    private void pasteInputModel() {
        // Empty clipboard text does nothing. The format is chosen by the first character after
        // trimming: "{" or "[" means JSON, "<" means XML, and anything else is read as YAML. For
        // example, "  [1, 2]" trims to "[1, 2]" and is parsed as JSON.
        Optional<String> textContent = ClipboardUtil.getTextContent();
        textContent.ifPresent(text -> {
            String trimmedText = text.trim();
            GloopObject<?> pastedObject = null;
            try {
                if (trimmedText.startsWith("{") || trimmedText.startsWith("[")) {
                    pastedObject = GloopModel.fromJson(trimmedText);
                } else if (trimmedText.startsWith("<")) {
                    pastedObject = GloopModel.fromXml(trimmedText);
                } else {
                    pastedObject = GloopModel.fromYaml(trimmedText);
                }
                if (pastedObject != null) {
                    // The parsed object is wrapped with the shared resolver and copied into the
                    // viewer's current model observable, so the tree updates in place without
                    // setModelViewerInput.
                    GloopObjectObservable<?> source = GloopObservableFactory
                            .make(this.modelResolver, false, null, pastedObject);
                    GloopUtil.setValue(modelViewer.getGloopModel(), source, this.modelResolver);
                    scheduleUpdateJob();
                }
            } catch (Exception e) {
                // A failure in parsing or setting the value is shown to the user and the model
                // keeps its previous values.
                StatusManager.getManager()
                    .handle(ExceptionUtil.createMultiStatus("Failed to set model from text", e), StatusManager.SHOW);
            }
        });
    }
    
    private void resetInputModel() {
        // Reloading from servicePath also refills the resolver; scheduleUpdateJob then lets the
        // dialog pick up the discarded edits as a change.
        loadInputModel(servicePath);
        scheduleUpdateJob();
    }
}
