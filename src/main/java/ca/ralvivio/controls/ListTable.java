/*
 * Provides an SWT composite that lists items in a table, with optional New, Delete, Up, Down,
 * Import and Share buttons placed around it by a bit-flag style. Each table row holds its item as
 * data, and a StatusList receives the added, updated and saved items. Items that implement
 * ISortedTableItem also form a linked chain: one head has IsFirst 1, each item points to the next,
 * and each IOrder equals its row index. Adding, saving, moving, deleting and refreshing keep that
 * chain in step with the rows. Editing runs through callDoubleClicked, which hands a clone to the
 * subclass, and then updated, which copies the clone back onto the row's item. Changes are then
 * passed on to the edition, row-count and tooltip listeners.
 */
package ca.ralvivio.controls;

import ca.ralvivio.controls.form.FormButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses supply the selection, double-click, creation and head-change hooks, and the buttons
 * drive the protected operations below.
 */
public abstract class ListTable extends Composite {
    
    /**
     * Contract for the objects stored as row data; every row's data is cast to this type.
     */
    public interface IListTableItem extends StatusList.IStatusListItem {
        /**
         * One string per column, passed as-is to TableItem.setText(String[]).
         */
        public String[] getListText();
        public String getToolTipText();
        /**
         * cloneMe gives the working copy edited after a double-click, and copyTo writes that copy
         * back onto the stored item in updated().
         */
        public IListTableItem cloneMe();
        public void copyTo(IListTableItem it);
    }
    
    /**
     * Item that takes part in the ordered chain. IsFirst is 1 for the head and 0 for the rest,
     * Next is the following item or null at the tail, and IOrder is the row position used by
     * compareSortedItems.
     */
    public interface ISortedTableItem extends IListTableItem {
        public Integer getIsFirst();
        public Object getNext();
        public void setIsFirst(Integer tmpValue);
        public void setNext(Object objItem);
        public void setIOrder(Integer value);
        public Integer getIOrder();
    }
    
    /**
     * Receives the combined tooltip built by getToolTip after any change to the rows.
     */
    public interface IToolTipChanged {
        public void toolTipChanged(String value);
    }
    
    /**
     * Receives the table's row count after rows are added, saved, deleted, cleared or rebuilt.
     */
    public interface IRowCountListener {
        public void rowCountChanged(int value);
    }
    
    /**
     * Tracks the items' states; it is replaced through setStatusList and read through
     * getStatusList.
     */
    protected StatusList statusList;
    
    /**
     * Edition listeners get every setDirty call, in the order they were added.
     */
    protected ArrayList<IEditionListener> lstListener = new ArrayList<IEditionListener>();
    protected ArrayList<IRowCountListener> lstRowListener = new ArrayList<ListTable.IRowCountListener>();

    protected ArrayList<IToolTipChanged> lstToolTipListener = new ArrayList<ListTable.IToolTipChanged>();

    /**
     * Every TableItem's data is an IListTableItem, and for sorted items its row index is kept
     * equal to IOrder.
     */
    protected Table tabList;
    
    /**
     * Each button exists only when its style flag allows it and is null otherwise, so code that
     * touches a button must check the same flag first.
     */
    private FormButton btnNew;
    private FormButton btnDelete;
    private FormButton btnUp;
    private FormButton btnDown;
    private FormButton btnImport;
    private FormButton btnShare;
    
    /**
     * Combination of the bit flags below, fixed at construction and read by the layout, button and
     * ordering code.
     */
    protected int style;
    
    /**
     * Cache of the last tooltip built by getToolTip; save() notifies with this field right after
     * rebuilding it.
     */
    private String toolTipText = "";
    
    private static final String AJOUTER    = Messages.getString("ListTable.Ajouter");    //$NON-NLS-1$ 
    private static final String SUPPRIMER  = Messages.getString("ListTable.Supprimer");  //$NON-NLS-1$ 
    private static final String HAUT       = Messages.getString("ListTable.Haut");       //$NON-NLS-1$ 
    private static final String BAS        = Messages.getString("ListTable.Bas");        //$NON-NLS-1$ 
    private static final String IMPORTER   = Messages.getString("ListTable.Importer");   //$NON-NLS-1$ 
    private static final String PARTAGER   = Messages.getString("ListTable.Partager");   //$NON-NLS-1$ 
    
    /**
     * Each flag is a single bit: LEFT 1, RIGHT 2, TOP 4, BOTTOM 8, HIDE_UP_DOWN 16,
     * HIDE_NEW_DELETE 32, RELATIVE_LAYOUT 64, CAN_IMPORT_SHARE 128. Combine them with |, so TOP |
     * HIDE_UP_DOWN is 20.
     */
    public static final int LEFT = Integer.parseInt("00000001",2); //$NON-NLS-1$
    public static final int RIGHT = Integer.parseInt("00000010",2); //$NON-NLS-1$
    public static final int TOP = Integer.parseInt("00000100",2); //$NON-NLS-1$
    public static final int BOTTOM = Integer.parseInt("00001000",2); //$NON-NLS-1$
    public static final int HIDE_UP_DOWN = Integer.parseInt("00010000",2); //$NON-NLS-1$
    public static final int HIDE_NEW_DELETE = Integer.parseInt("00100000",2); //$NON-NLS-1$
    public static final int RELATIVE_LAYOUT = Integer.parseInt("01000000",2); //$NON-NLS-1$
    public static final int CAN_IMPORT_SHARE = Integer.parseInt("10000000",2); //$NON-NLS-1$
    
    /**
     * Clone made by callDoubleClicked. It stays null until the first double-click or Enter, and
     * updated() reads it.
     */
    private IListTableItem itemInEdition;
    
    public ListTable(Composite cmpParent, FormToolkit toolkit, int value) {
        // The StatusList is told whether Up and Down are shown, which is true unless HIDE_UP_DOWN
        // is set.
        this(cmpParent, toolkit, value, new StatusList((value & HIDE_UP_DOWN) != HIDE_UP_DOWN));
    }
    
    /**
     * Builds the table and the buttons the style allows, wires their listeners, then lays
     * everything out with setButtonPosition. The buttons must exist before that call because the
     * FormAttachments refer to them.
     */
    public ListTable(Composite cmpParent, FormToolkit toolkit, int value, StatusList<?> lstItem) {
        super(cmpParent, SWT.NONE);
        // Stored before any button is created, since the later flag checks and setButtonPosition
        // read this field.
        style = value;
        FormLayout layout = new FormLayout();
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        layout.spacing = 2;
        this.setLayout(layout);
        
        statusList = lstItem;
        
        // MULTI allows several rows to be selected for deleteField, while the handlers that work
        // on one row use the first or focused selection.
        tabList = toolkit.createTable(this, SWT.MULTI | SWT.FULL_SELECTION);
        toolkit.adapt(this);
        
        tabList.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent arg0) {
                // Focusing a table that has rows but no selection selects row 0, as a click on it
                // does, so the keyboard and the buttons have a target.
                if ((tabList.getSelectionCount() == 0) && (tabList.getItemCount() > 0)) {
                    tabList.select(0);
                    // Sending a blank Selection event runs the selection listener below, so
                    // selectionChanged and refreshButton see the row that was just selected.
                    tabList.notifyListeners(SWT.Selection, new Event());
                }
                
            }
            
        });
    
        tabList.addSelectionListener(new SelectionAdapter() {
        
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                // The subclass gets the first selected row's item, or null when the selection is
                // empty.
                IListTableItem obj = null;
                if (tabList.getSelectionCount() > 0) obj = (IListTableItem)tabList.getSelection()[0].getData();
                selectionChanged(obj);
                refreshButton();
            }
        
        });
        
        tabList.addMouseListener(new MouseAdapter() {
        
            @Override
            public void mouseDoubleClick(MouseEvent arg0) {
                // The guard matters because callDoubleClicked indexes getSelection()[0] and would
                // fail on an empty selection.
                if (tabList.getSelectionCount() > 0) callDoubleClicked();
            }
        });
        //this handle the double click on the list when the enter key is pushed
        tabList.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter acts like a double-click on the selected row.
                if (e.character == SWT.CR && tabList.getSelectionCount() > 0) {
                	callDoubleClicked();
                }
                
            }
            
        });
        
        // only add the new and delete button if needed
        if (((value & HIDE_NEW_DELETE) != HIDE_NEW_DELETE)) {
            // New only calls newField, which in turn calls the subclass's createNew; the row
            // itself is added later by save().
            btnNew = new FormButton(this, AJOUTER, SWT.PUSH, toolkit);
            btnNew.addSelectionListener(new SelectionAdapter() {
                
                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    newField();
                }
                
            });
            
            btnDelete = new FormButton(this, SUPPRIMER, SWT.PUSH, toolkit);
            
            btnDelete.addSelectionListener(new SelectionAdapter() {
            
                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    // Only the row at the selection index is offered to btnDeleteSelected, yet
                    // when it returns true deleteField removes every selected row.
                    int selected = tabList.getSelectionIndex();
                    if ((selected > -1) && (selected < tabList.getItemCount()))
                        if (btnDeleteSelected((IListTableItem)tabList.getItem(selected).getData())) deleteField();
                }
            
            });
        }
        
        //only add button if up and down are not hide
        if ((value & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
            btnUp = new FormButton(this, HAUT, SWT.PUSH, toolkit);
            btnUp.addSelectionListener(new SelectionAdapter() {
                
                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    upField();
                }
                
            });
            
            btnDown = new FormButton(this, BAS, SWT.PUSH, toolkit);
            
            btnDown.addSelectionListener(new SelectionAdapter() {
            
                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    downField();
                }
            
            });
        }
        
        // only add the import and share button if needed
        if ((value & CAN_IMPORT_SHARE) == CAN_IMPORT_SHARE) {
            btnImport = new FormButton(this, IMPORTER, SWT.PUSH, toolkit);
            btnImport.addSelectionListener(new SelectionAdapter() {
                
                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    importField();
                }
                
            });
            
            btnShare = new FormButton(this, PARTAGER, SWT.PUSH, toolkit);
            
            btnShare.addSelectionListener(new SelectionAdapter() {
            
                @Override
                public void widgetSelected(SelectionEvent arg0) {
                    shareField();
                }
            
            });
        }
        
        // Tab moves only to the table, so the buttons are left out of the composite's tab order.
        setTabList(new Control[]{tabList});
        
        setButtonPosition();
        
        // Must run after all children exist so the toolkit draws borders around each of them.
        toolkit.paintBordersFor(this);
    }
    
    //To know if btnDelete can be use for current object
    protected boolean btnDeleteSelected(IListTableItem obj){
    	// The default allows deletion for every item; an override can refuse it for a given item.
    	return true;
    }
    
    public void addSelectionListenerToDeleteButton(SelectionListener lst){
    	// Needs the Delete button, so it works only when HIDE_NEW_DELETE is not set. The listener
    	// is added after the built-in one, which it does not replace.
    	btnDelete.addSelectionListener(lst);
    }
    
    /**
     * Remove all item in the list
     */
    public void clearList(){
        // Both the status list and the rows are emptied before the count is sent, so row listeners
        // receive 0.
        statusList.clear();
        tabList.removeAll();
        setRowCount();
    }
    
    /**
     * Hooks for subclasses. selectionChanged gets null on an empty selection, doubleClicked gets
     * the clone rather than the stored item, and firstItemChanged gets the new head of the sorted
     * chain.
     */
    protected abstract void selectionChanged(IListTableItem obj);

    protected abstract void doubleClicked(IListTableItem obj);

    public abstract void createNew();

    protected abstract boolean isNewEnabled();
    
    protected abstract void firstItemChanged(IListTableItem value);
    
    public void addItem(IListTableItem value){
        // A sorted item's IOrder is the row count before it is added, so the fourth row gets 3.
        // Its IsFirst and Next are left as the caller set them.
        if (value instanceof ISortedTableItem) ((ISortedTableItem)value).setIOrder(new Integer(tabList.getItemCount()));
        addTableItem(value);
        statusList.add(value);
        refreshButton();
        setRowCount();
    }
    
    /**
     * Appends one row showing the item's list text. When up/down is shown, a sorted item whose
     * IsFirst is 1 also triggers firstItemChanged, so getIsFirst must not return null in that
     * case.
     */
    private void addTableItem(IListTableItem value){
        TableItem item = new TableItem(tabList, SWT.NONE);
        item.setText(value.getListText());
        item.setData(value);
        if (value instanceof ISortedTableItem && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN && ((ISortedTableItem)value).getIsFirst().intValue()== 1) firstItemChanged(value);
    }
    
    /**
     * A column added without a title hides the header row and one with a title shows it, so the
     * last addColumn call decides whether the header is visible.
     */
    public void addColumn(int value)  {
        TableColumn tblCol = new TableColumn(tabList, SWT.NONE);
        tblCol.setWidth(value);
        tabList.setHeaderVisible(false);
    }

    public void addColumn(int value, String title) {
       TableColumn tblCol = new TableColumn(tabList, SWT.NONE);
       tblCol.setWidth(value);
       tblCol.setText(title);
       tabList.setHeaderVisible(true);       
    }
    
    /**
     * set the button position...
     */
    public void setButtonPosition() {
        Control ctrlTempDelete = null;
        Control ctrlAttach = null;
        FormData datatabList = new FormData();
        FormData dataBtnNew = new FormData();
        FormData dataBtnDown = new FormData();
        FormData dataBtnUp= new FormData();
        FormData dataBtnDelete = new FormData();
        FormData dataBtnImport = new FormData();
        FormData dataBtnShare = new FormData();
        
        //if needed set the size of control created
        if (((style & RELATIVE_LAYOUT) != RELATIVE_LAYOUT)){
            dataBtnNew.width = FormButton.STANDARD_BUTTON_WIDTH;
            dataBtnDelete.width = FormButton.STANDARD_BUTTON_WIDTH;
            dataBtnUp.width = FormButton.STANDARD_BUTTON_WIDTH;
            dataBtnDown.width = FormButton.STANDARD_BUTTON_WIDTH;
            dataBtnImport.width = FormButton.STANDARD_BUTTON_WIDTH;
            dataBtnShare.width = FormButton.STANDARD_BUTTON_WIDTH;
        }

        // Vertical column at the left edge: New, then Delete, then Up and Down 3 pixels lower,
        // with the table filling the space to their right.
        if ((style & LEFT) == LEFT) {
            if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
                dataBtnNew.top = new FormAttachment(0);
                dataBtnNew.left = new FormAttachment(0);
                
                dataBtnDelete.top = new FormAttachment(btnNew);
                dataBtnDelete.left = new FormAttachment(0);
                
               ctrlTempDelete = btnDelete;
               ctrlAttach = btnDelete;
                
            }
            
            if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
               if (ctrlTempDelete != null){ 
                    // The offset of 3 separates the Up/Down pair from Delete; without Delete, Up
                    // starts at the top edge.
                    dataBtnUp.top = new FormAttachment(btnDelete, 3);
               }
               else {
                    dataBtnUp.top = new FormAttachment(0);
               }
               dataBtnUp.left = new FormAttachment(0);

               dataBtnDown.top = new FormAttachment(btnUp);
               dataBtnDown.left = new FormAttachment(0);
                
               ctrlAttach = btnUp;
            }
            
           
            datatabList.right = new FormAttachment(100);
            // The table's left edge is placed after the last button group, which is Up when it is
            // shown and Delete otherwise.
            datatabList.left = new FormAttachment(ctrlAttach);
            datatabList.top = new FormAttachment(0);
            datatabList.bottom = new FormAttachment(100);
            
        }
        else if ((style & RIGHT) == RIGHT) {
            if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
                dataBtnNew.top = new FormAttachment(0);
                dataBtnNew.right = new FormAttachment(100);

                dataBtnDelete.top = new FormAttachment(btnNew);
                dataBtnDelete.right = new FormAttachment(100);
                
                ctrlTempDelete = btnDelete;
                ctrlAttach = btnDelete;
                
            }
            if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
                if (ctrlTempDelete !=null ){
                    dataBtnUp.top = new FormAttachment(btnDelete, 3);
                }
                else {
                    // With New and Delete hidden, Up and Down are half the standard width (the int
                    // cast drops any fraction). This replaces the standard width even when
                    // RELATIVE_LAYOUT is set.
                    dataBtnUp.width = (int)(FormButton.STANDARD_BUTTON_WIDTH * 0.5);
                    dataBtnDown.width = (int)(FormButton.STANDARD_BUTTON_WIDTH * 0.5);
                    dataBtnUp.top = new FormAttachment(0);
                }
               
                dataBtnUp.right = new FormAttachment(100);
               
               dataBtnDown.top = new FormAttachment(btnUp);
               dataBtnDown.right = new FormAttachment(100);
               
               ctrlAttach = btnUp;
            }

            datatabList.right = new FormAttachment(ctrlAttach);
            datatabList.left = new FormAttachment(0);
            datatabList.top = new FormAttachment(0);
            datatabList.bottom = new FormAttachment(100);
          
        }
        else if ((style & TOP) == TOP) {
            if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
                dataBtnNew.top = new FormAttachment(0);
                dataBtnNew.left = new FormAttachment(0);
                
                dataBtnDelete.top = new FormAttachment(0);
                dataBtnDelete.left = new FormAttachment(btnNew);
                if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT){
                    // With RELATIVE_LAYOUT, New ends at 40% and Delete at 80% of the composite's
                    // width, so the two stretch as it is resized.
                    dataBtnNew.right = new FormAttachment(40);
                    dataBtnDelete.right = new FormAttachment(80);
                }
                ctrlTempDelete = btnDelete;
                ctrlAttach = btnDelete;
            }
           
            if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
                dataBtnUp.top = new FormAttachment(0);
                if (ctrlTempDelete != null){
                    dataBtnUp.left = new FormAttachment(ctrlTempDelete, 7);
                }
                else {
                    dataBtnUp.left = new FormAttachment(0);
                }
                dataBtnDown.top = new FormAttachment(0);
                dataBtnDown.left = new FormAttachment(btnUp);
                
                ctrlAttach = btnUp;
            }
            
            // TOP is the only case that attaches Import and Share. They follow Down, or Delete
            // when Up/Down are hidden, or else start at the left edge.
            if ((style & CAN_IMPORT_SHARE) == CAN_IMPORT_SHARE) {
                dataBtnImport.top = new FormAttachment(0);
                if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
                    // Import and Share follow Down, with the same gap as between the groups.
                    dataBtnImport.left = new FormAttachment(btnDown, 7);
                }
                else if (ctrlTempDelete != null){
                    dataBtnImport.left = new FormAttachment(ctrlTempDelete, 7);
                }
                else {
                    dataBtnImport.left = new FormAttachment(0);
                }
                dataBtnShare.top = new FormAttachment(0);
                dataBtnShare.left = new FormAttachment(btnImport);
                
                // Share is now the last group, so the table's top edge attaches below it.
                ctrlAttach = btnShare;
            }
            
            datatabList.right = new FormAttachment(100);
            datatabList.left = new FormAttachment(0);
            datatabList.top = new FormAttachment(ctrlAttach);
            datatabList.bottom = new FormAttachment(100);
            
        }
        else if ((style & BOTTOM) == BOTTOM) {
            if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
                dataBtnNew.left = new FormAttachment(0);
                dataBtnNew.bottom = new FormAttachment(100);

                dataBtnDelete.left = new FormAttachment(btnNew);
                dataBtnDelete.bottom = new FormAttachment(100);
                if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT){
                    dataBtnNew.right = new FormAttachment(40);
                    dataBtnDelete.right = new FormAttachment(80);
                }
               ctrlTempDelete = btnDelete;
               ctrlAttach = btnDelete;
            }
            
            if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
                if (ctrlTempDelete != null) {
                    dataBtnUp.left = new FormAttachment(btnDelete, 7);
                }
                else {
                    dataBtnUp.left = new FormAttachment(0);
                }
               dataBtnUp.bottom = new FormAttachment(100);
               
               dataBtnDown.left = new FormAttachment(btnUp);
               dataBtnDown.bottom = new FormAttachment(100);
               
               ctrlAttach = btnUp;
            }
            datatabList.right = new FormAttachment(100);
            datatabList.left = new FormAttachment(0);
            datatabList.top = new FormAttachment(0);
            // The table's bottom attaches to ctrlAttach, the last group placed, which is Up when
            // shown and Delete otherwise.
            datatabList.bottom = new FormAttachment(ctrlAttach);
        }
        
        // The same flags that decided which buttons exist decide which ones get layout data, so a
        // null button is never touched.
        if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
            btnNew.setLayoutData(dataBtnNew);
            btnDelete.setLayoutData(dataBtnDelete);
        }
        if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
            btnUp.setLayoutData(dataBtnUp);
            btnDown.setLayoutData(dataBtnDown);
        }
        if ((style & CAN_IMPORT_SHARE) == CAN_IMPORT_SHARE) {
            btnImport.setLayoutData(dataBtnImport);
            btnShare.setLayoutData(dataBtnShare);
        }
        
        tabList.setLayoutData(datatabList);
    }
    
    /**
     * Finishes an edit. It requires a prior callDoubleClicked and the edited row still selected as
     * the first selection. The clone's values are copied onto the stored item, which is marked
     * updated and added to the status list. For a sorted item, the previous row's Next is set to
     * this item again and that row is marked as reordered, and then the row text, dirty state and
     * tooltip are refreshed.
     */
    public void updated(){
    	itemInEdition.copyTo((IListTableItem)tabList.getSelection()[0].getData());
        ( (IListTableItem)tabList.getSelection()[0].getData()).setUpdated();
        getStatusList().add((IListTableItem)tabList.getSelection()[0].getData());
        
        // Row 0 has no previous row. For any later row whose predecessor is sorted, re-linking
        // keeps the chain pointing at this item.
        if (tabList.getSelectionIndex() > 0 && (tabList.getItem(tabList.getSelectionIndex()-1).getData() instanceof ISortedTableItem)){
            ISortedTableItem tempItem = ( (ISortedTableItem)tabList.getItem(tabList.getSelectionIndex()-1).getData());
            tempItem.setNext(tabList.getSelection()[0].getData());
            tempItem.setUpdatedOrder();
        }
        getTable().getSelection()[0].setText(((IListTableItem)tabList.getSelection()[0].getData()).getListText());
        // Edition listeners see dirty=true with no forced update, and setDirty also refreshes the
        // buttons.
        setDirty(true, false);
        for (int i = 0; i < lstToolTipListener.size(); i++){
            lstToolTipListener.get(i).toolTipChanged(getToolTip());
        }
    }
    
    /**
     * Requires a selection, because it reads getSelection()[0]. The subclass edits a clone, so the
     * stored item changes only when updated() copies the clone back.
     */
    public void callDoubleClicked(){
    	itemInEdition = ((IListTableItem)tabList.getSelection()[0].getData()).cloneMe();
    	doubleClicked(itemInEdition);
        refreshButton();
    }
    
    public void addToolTipListener(IToolTipChanged lst){
        lstToolTipListener.add(lst);
    }
    
    public void addRowListener(IRowCountListener lst){
        lstRowListener.add(lst);
    }
    
    public void addEditionListener(IEditionListener lst){
        lstListener.add(lst);
    }
    
   /**
    * Moves the selected sorted row up one place and swaps IOrder with the row above. Every item is
    * collected, sorted by IOrder and relinked from the tail, and the rows are rebuilt. This
    * requires every row to be an ISortedTableItem whose IOrder equals its row index.
    */
   protected void upField() {
        int selection = tabList.getSelectionIndex();
        ArrayList<ISortedTableItem> lstFields = new ArrayList<ISortedTableItem>();
         
        
        // The first row cannot move up, and -1 means nothing is selected.
        if (selection <= 0) return;
        // Walks from the last row to the first. At the selected row it also takes the row above
        // and skips past it, so each item is added once. With A0 B1 C2 and C selected, the list
        // becomes C1 B2 A0, which the sort turns into A C B.
        for (int i = tabList.getItemCount()-1; i > -1; i--){
            if (selection == i) {
                ISortedTableItem fieldToUp = (ISortedTableItem)tabList.getItem(selection).getData();
                fieldToUp.setIOrder(new Integer(fieldToUp.getIOrder().intValue()-1));
                lstFields.add(fieldToUp);
                
                ISortedTableItem fieldBefore = (ISortedTableItem)tabList.getItem(selection -1).getData();
                fieldBefore.setIOrder(new Integer(fieldBefore.getIOrder().intValue()+1));
                lstFields.add(fieldBefore);
                i--;
            }
            else {
                ISortedTableItem field = (ISortedTableItem)tabList.getItem(i).getData();
                lstFields.add(field);
            }
        } 
        
        // After the swap, the IOrder values are again 0 to n-1 with no repeats, so sorting gives
        // the new display order.
        Collections.sort(lstFields, compareSortedItems);
        ISortedTableItem nextField=null;
        
        // Links from the tail backwards: the last item gets Next null, each earlier one points to
        // the item after it, and index 0 becomes the head with IsFirst 1.
        for (int i = lstFields.size()-1; i > -1; i--) {
            ISortedTableItem field = lstFields.get(i);
            if (i == 0){
                field.setIsFirst(new Integer(1));
                field.setNext(nextField);
                // Only moving row 1 up changes the head, so that is the only case that tells the
                // subclass.
                if (selection == 1){
                    firstItemChanged(field);
                }
            } 
            else {
                field.setIsFirst(new Integer(0));
                field.setNext(nextField);
                
                nextField = field;
            }
            field.setUpdatedOrder();
        }
        
        // The rows are rebuilt directly rather than through addTableItem, so firstItemChanged is
        // not called again here.
        tabList.removeAll();
        for (int i = 0; i < lstFields.size(); i++){
            ISortedTableItem field = lstFields.get(i);
            TableItem item = new TableItem (tabList, SWT.NONE);
            item.setText(field.getListText());
            item.setData(field);
        }
        
        // The selection follows the moved item to its new row. No Selection event is sent, so
        // selectionChanged is not called.
        tabList.select(selection -1);
        setDirty(true, false);
        for (int i = 0; i < lstToolTipListener.size(); i++){
            lstToolTipListener.get(i).toolTipChanged(getToolTip());
        }
    }
    
    /**
     * Mirror of upField. It swaps IOrder with the row below, walks the rows forwards, skips the
     * row it has already taken, then sorts, relinks, rebuilds and selects the row one lower.
     */
    protected void downField() {
       int selection = tabList.getSelectionIndex();
       ArrayList<ISortedTableItem> lstFields = new ArrayList<ISortedTableItem>();
             
       // The last row cannot move down. An empty selection (-1) passes this check only when the
       // table has rows, so a selection is needed here.
       if (selection >= (tabList.getItemCount() - 1)) return;
       
       for (int i = 0; i < tabList.getItemCount(); i++){
           if (selection == i) {
               ISortedTableItem fieldToDown = (ISortedTableItem)tabList.getItem(selection).getData();
               fieldToDown.setIOrder(new Integer(fieldToDown.getIOrder().intValue()+1));
               lstFields.add(fieldToDown);
               
               ISortedTableItem fieldAfter = (ISortedTableItem)tabList.getItem(selection + 1).getData();
               fieldAfter.setIOrder(new Integer(fieldAfter.getIOrder().intValue()-1));
               lstFields.add(fieldAfter);
               i++;
           }
           else {
               ISortedTableItem field = (ISortedTableItem)tabList.getItem(i).getData();
               lstFields.add(field);
           }
       } 
       
       Collections.sort(lstFields, compareSortedItems);
       ISortedTableItem nextField=null;
       
       for (int i = lstFields.size()-1; i > -1; i--) {
           ISortedTableItem field = lstFields.get(i);
           if (i == 0){
               field.setIsFirst(new Integer(1));
               field.setNext(nextField);
               // moving the first item down makes the next one the new first item
               if (selection == 0){
                   firstItemChanged(field);
               }
           } 
           else {
               field.setIsFirst(new Integer(0));
               field.setNext(nextField);
               
               nextField = field;
           }
           field.setUpdatedOrder();
       }
       
       tabList.removeAll();
       for (ISortedTableItem field: lstFields) {
           TableItem item = new TableItem (tabList, SWT.NONE);
           item.setText(field.getListText());
           item.setData(field);
       }
       
       tabList.select(selection + 1);
       setDirty(true, false);
       for (IToolTipChanged tTipChanged: lstToolTipListener){
           tTipChanged.toolTipChanged(getToolTip());
       }
   }
    
    /**
     * Adds a newly created item as the last row, marks it new, adds it to the status list and
     * selects it. For a sorted item while up/down is shown, it becomes the tail: the previous
     * row's Next points to it, or, if it is the only row, it becomes the head. A null value is
     * ignored.
     */
    public void save(IListTableItem newValue){
        if (newValue != null){
            newValue.setNew();
            statusList.add(newValue);
                
            TableItem item = new TableItem (tabList, SWT.NONE);
            item.setText(newValue.getListText());
            item.setData(newValue);
            tabList.setSelection(new TableItem []{item});
            // The Selection event runs selectionChanged for the new item and refreshes the buttons
            // before the ordering step reads the selection index.
            tabList.notifyListeners(SWT.Selection, new Event());
            int selection = tabList.getSelectionIndex();
            
            if (newValue instanceof ISortedTableItem && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN){
                //keep the order
                ((ISortedTableItem)newValue).setIOrder(new Integer(tabList.getSelectionIndex()));
                if (selection > 0){
                    ISortedTableItem fieldType;
                    fieldType = (ISortedTableItem)tabList.getItem(selection-1).getData();
                    fieldType.setNext(newValue);
                    fieldType.setUpdatedOrder();
                }
                else {
                    ((ISortedTableItem)newValue).setIsFirst(new Integer(1));
                    firstItemChanged(newValue);
                }
            }
            setDirty(true, false);
            setRowCount();
            
            // Rebuilds the cached tooltip from every row, as the other changes do, so rows added
            // by addItem and a cleared list count too.
            getToolTip();
            // Listeners receive the cached text that getToolTip has just rebuilt.
            for (int i = 0; i < lstToolTipListener.size(); i++){
                lstToolTipListener.get(i).toolTipChanged(toolTipText);    
            }
            
        }
    }
    
    /**
     * Delegates to the subclass, which decides how the new item is created and is expected to pass
     * it to save().
     */
    public void newField(){
        createNew();        
    }
    
    /**
     * Marks every selected row's item as deleted and removes those rows in one call. It then
     * re-selects, marks the list dirty and sends the row count and tooltip. Sorted items are
     * relinked only when at least one removed row was sorted and up/down is shown.
     */
    public void deleteField(){
        int selections[] = tabList.getSelectionIndices();
        boolean isSortedItem = false;
        // Empty selections do nothing. Only the first index is checked against the row count
        // before the loop reads every selected row.
        if (selections.length > 0 && tabList.getItemCount() > selections[0]) {
            for (int element : selections) {
                if (tabList.getItem(element).getData() instanceof ISortedTableItem && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) isSortedItem = true;
                ((IListTableItem)tabList.getItem(element).getData()).setDeleted();
            }
        
            tabList.remove(selections);
           
            // The blank Selection event runs the selection listener on whatever remains selected
            // after removal.
            tabList.notifyListeners(SWT.Selection, new Event());
            setDirty(true, false);
            setRowCount();
            for(int i= 0; i < lstToolTipListener.size(); i++){
                lstToolTipListener.get(i).toolTipChanged(getToolTip());
            }
            
            // Relinks the remaining sorted rows. Row 0 becomes the head with IsFirst 1, each
            // item's next points to the row after it, the last item's next is null, and each
            // IOrder is set back to its row index, as refreshList does.
            if (isSortedItem) {
                // An empty table has no chain left to relink.
                if ((tabList.getItemCount()) == 0) return;
                // A single remaining row is the head and has no next.
                if ((tabList.getItemCount()) == 1) {
                    ISortedTableItem field = (ISortedTableItem)tabList.getItem(0).getData();
                    field.setIsFirst(new Integer(1));
                    firstItemChanged(field);
                    field.setNext(null);
                    field.setIOrder(new Integer(0));
                    field.setUpdatedOrder();
                }
                else {
                    ISortedTableItem fieldPrevious = (ISortedTableItem)tabList.getItem(0).getData();
                    fieldPrevious.setIsFirst(new Integer(1));
                    firstItemChanged(fieldPrevious);
                    fieldPrevious.setUpdatedOrder();
                    fieldPrevious.setNext(null);
                    
                    // At i=0 the head links to itself and is then cut again. From i=1 on, each
                    // step links the previous item to the current one, renumbers it and clears its
                    // Next, so the last item ends with Next null.
                    for (int i = 0; i < tabList.getItemCount(); i++){
                        ISortedTableItem field = (ISortedTableItem)tabList.getItem(i).getData();
                        fieldPrevious.setNext(field);
                        field.setIOrder(new Integer(i));
                        field.setUpdatedOrder();
                        fieldPrevious = field;
                        field.setNext(null);
                    }
                }
            }
        }
    }
    
    /**
     * Hooks called by the Import and Share buttons. The base versions do nothing.
     */
    protected void importField(){
    }
    
    protected void shareField(){
    }
    
    public void removeItem(IListTableItem obj){
    }

    /**
     * Sends the current row count to each row listener in the order they were added.
     */
    public void setRowCount(){
        int numberOfRow = tabList.getItemCount();
        for (int i = 0; i < lstRowListener.size(); i++){
            lstRowListener.get(i).rowCountChanged(numberOfRow);
        }
    }
    
    /**
     * Forwards the dirty flag and force flag to every edition listener, then updates the buttons'
     * enabled state.
     */
    public void setDirty(boolean newValue, boolean forceUpdate){
        for (int i = 0; i < lstListener.size(); i++){
            lstListener.get(i).editionStateChanged(newValue, forceUpdate);
        }
        refreshButton();
    }
    
    /**
     * Delete needs at least one selected row, and New follows the subclass's isNewEnabled. Up is
     * off on the first row and Down on the last, so with one row selected in a one-row table both
     * are off, and both are off when nothing is selected.
     */
    public void refreshButton(){
        if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE){
            btnNew.setEnabled(isNewEnabled());
            btnDelete.setEnabled((tabList.getSelectionCount() > 0));
        }
        if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
            if (tabList.getSelectionIndex() < 0){
                btnDown.setEnabled(false);
                btnUp.setEnabled(false);            
            }
            else {
                btnDown.setEnabled((tabList.getSelectionIndex() !=  tabList.getItemCount()-1));
                btnUp.setEnabled((tabList.getSelectionIndex() !=  0));
            }
        }
    }
    
    /**
     * These need the New and Delete buttons, so they work only when HIDE_NEW_DELETE is not set.
     */
    public void setBtnNewText(String strText){
        btnNew.setText(strText);
    }
    
    public void setBtnDeleteText(String strText){
        btnDelete.setText(strText); 
    }
    
    public void hideDeleteBtn(boolean hidden){
    	this.btnDelete.setVisible(!hidden);
    }
    
    public StatusList getStatusList() {
        return statusList;
    }

    public Table getTable(){
       return tabList;
    }
    
    /**
     * Sorts ascending by IOrder, so every item compared must have a non-null IOrder.
     */
    public Comparator<ISortedTableItem> compareSortedItems = new Comparator<ISortedTableItem>() {
        
        @Override
        public int compare(ISortedTableItem o1, ISortedTableItem o2) 
        {
            return o1.getIOrder().compareTo(o2.getIOrder());
        }
     
    };
    
    /**
     * Replaces the tracked list without touching the rows; refreshList rebuilds the rows from it.
     */
    public void setStatusList(StatusList objList){
        this.statusList = objList;
    }
    
    /**
     * Rebuilds the cache by joining each row's tooltip with a carriage return, so "a" and "b" give
     * "a\rb". The separator is added only once the text so far is non-empty, so leading empty
     * tooltips add no separators.
     */
    public String getToolTip(){
        toolTipText = ""; //$NON-NLS-1$
        for (int i = 0; i < tabList.getItemCount(); i++){
            if (toolTipText.length() > 0) toolTipText += '\r';
            toolTipText += (((IListTableItem)tabList.getItem(i).getData()).getToolTipText());
        }
        return toolTipText;
    }
    
    /**
     * Rebuilds every row from the status list. A sorted list is walked from its first item along
     * Next, and each IOrder is renumbered 0, 1, 2 in that order. The chain must end with a null
     * Next, or the loop never stops. A list that is not sorted is shown in the order getNotDeleted
     * returns.
     */
    protected void refreshList(){
        tabList.removeAll();
        if (getStatusList().isSorted()) {
            ISortedTableItem item = getStatusList().getFirstSortedItem();
            int i=0;
            while (item != null) {
                item.setIOrder(new Integer(i++));
                // addTableItem calls firstItemChanged for the head whenever up/down is shown.
                addTableItem(item);
                item = (ISortedTableItem)item.getNext();
            }
        }
        else {
            List<StatusList.IStatusListItem> lstItems = getStatusList().getNotDeleted();
            for (int i =0; i < lstItems.size(); i++){
                addTableItem((IListTableItem)lstItems.get(i));
            }
        }
        // Only the row count is sent; the buttons and tooltip are not refreshed here.
        setRowCount();
    }
}
