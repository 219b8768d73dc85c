package com.garlevel.applet.AnnotationBase;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.TextListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

import unnamed.AddGroupDialog;
import unnamed.ImageRotator;
import unnamed.DecodeException;
import unnamed.MessageDialog;
import unnamed.AnnotationToolBar;
import unnamed.ResizableSelectionView;
import unnamed.BaseDialog;
import unnamed.AnnotationListener;
import unnamed.ImageEventListener;
import unnamed.Annotation;
import unnamed.AnnotationController;
import unnamed.ViewerListener;
import unnamed.MenuListener;
import unnamed.StyleEvent;
import unnamed.MenuBarPanel2;

/**
 * This class supports annotation editing along with image viewing. A toolbar
 * and a menubar are provided for user interaction. Saving annotations, notes,
 * secure annotations, help and annotation groups are supported.
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet implements MenuListener, ImageEventListener, ActionListener, TextListener, ViewerListener, AnnotationListener
{
	public String m_sSaveAnnotation;
	protected String m_sNotes;
	protected String m_sSecureAnnotation;
	protected String m_sHelpFile;
	protected String m_sDynamicText;
	/**
	 * This name is always removed from the menubar on refresh, even if it is not in the stored
	 * list.
	 */
	protected String m_NewGroupName = "Default";
	protected Frame m_ParentFrame;
	protected URL m_SaveAnnotationURL;
	protected URL m_NotesURL;
	protected URL m_SecureAnnotationURL;
	protected URL m_HelpFileURL;
	protected MenuBarPanel2 m_MenuBarBean;
	protected AnnotationToolBar m_AnnotationToolBar;
	protected AnnotationController m_AnnotationController;
	protected AddGroupDialog m_AnnotGrpDlg;
	private boolean isSaveAnnotationInWangFormat = false;
	protected boolean isAnnotationEditing;
	/**
	 * enableAnnotationEditing sets this flag to record the current editing state. Menu updates are
	 * gated by isAnnotationEditing instead.
	 */
	protected boolean isEditAnnotationMode;
	protected boolean isMenuBarPresent = true;
	/**
	 * These are the group names last added to the menubar, kept so that the next refresh can
	 * remove exactly those items.
	 */
	protected Vector m_AnnotationGpNames = new Vector();
	
	/**
	 * Deletes groups specified
	 */
	protected final void deleteGroup() 
	{	
		m_AnnotGrpDlg.showGroupDialog(true,false);
		String sGroup = null;
		boolean bGroupExists = false; 
	
		String sSelectedGroup=m_AnnotGrpDlg.getGroupName();
		if(sSelectedGroup!=null)
		{
			// A leading "* " on the dialog's group name is stripped before it is matched against
			// the stored names.
			if (sSelectedGroup.startsWith("* ")) 
			{
				sSelectedGroup = sSelectedGroup.substring(2);
			}
		}
		if(sSelectedGroup==null)
			return;
				
		if(annotations==null)
			return;	
		
		String[] names = annotations.getGroupNames();
	 	if (names != null) 
	 	{
			for (int i=0; i<names.length; ++i) 
			{
				// Matching ignores case. sGroup takes the stored spelling so that later calls use
				// the exact group name.
				sSelectedGroup = sSelectedGroup.toLowerCase();
				if(sSelectedGroup.equals(names[i].toLowerCase()))
				{
					bGroupExists = true;
					sGroup = names[i];
					break;
				}
			}
	 	}
		// A missing controller is reported the same way as a missing group.
		if(!bGroupExists || m_AnnotationController==null)
		{
			showMessage(getMessage("ERROR_thespecifiedgroupdoesnotexist", "The specified group does not exist"));
			return;
		}
		
		// Groups with rights "V" cannot be deleted.
		if(annotations.getGroupRights(sGroup).equals("V")) 
		{
			showMessage(getMessage("ERROR_youdonthavetherightstodeletethisgroup", "Sorry, You don't have the rights to delete this group"));
			return;
		}
		MessageDialog confirmDel = null;
		try
		{
			confirmDel = new MessageDialog(m_ParentFrame,getMessage("DIALOG_Title_imageview", "ImageView"),true,this);		
		}
		catch(Exception exp){ }
			
		boolean removeAnnotations = false;
		String sMessage = null;
		// Only the fallback text depends on the JVM vendor; the message key is the same in every
		// branch.
		if(System.getProperty("java.vendor").indexOf("Microsoft")!= -1 ) 			
		{
			sMessage = 	getMessage("ERROR_allannotationsinspecifiedgroupwillbedeleted", "      All annotations in specified group will be deleted.Do you want                                                   to continue ?");
		}
		else if(System.getProperty("java.vendor").indexOf("Netscape")!= -1 ||System.getProperty("java.vendor").indexOf("Apple")!= -1 ||System.getProperty("java.vendor").indexOf("Sun")!= -1) 						
		{
			sMessage = 	getMessage("ERROR_allannotationsinspecifiedgroupwillbedeleted", "All annotations in specified group will be deleted.Do you want to continue ?");
		}
		else
		{
			sMessage = 	getMessage("ERROR_allannotationsinspecifiedgroupwillbedeleted", "All annotations in specified group will be deleted.Do you want to continue?");
		}
			
		confirmDel.setModal(true);
		confirmDel.show(sMessage,getMessage("DIALOG_Title_imageview", "ImageView"), 3, new Font("Dialog",Font.PLAIN,12));		
		// The answer comes from the static BaseDialog.confirmed flag, read after the modal show
		// call returns, not from the dialog instance.
		removeAnnotations = BaseDialog.confirmed;					
		
		
		if(removeAnnotations)
		{
			m_AnnotationController.removeGroup(sGroup);
			if(isMenuBarPresent)
			{
				m_MenuBarBean.removeItem(m_AnnotGrpDlg.getGroupName());
			}
			//	to clear undo and redo stacks
			m_AnnotationController.clearUndoHistory();
			setUndoEnabled(false);
			m_AnnotationController.clearRedoHistory();
			setRedoEnabled(false);
		
			// Resetting the selection count makes setEditMenuItemsState disable Cut, Copy and
			// Delete.
			annotations.selectedCount=0;
			setEditMenuItemsState();
			if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView) 
			{
				((ResizableSelectionView)ImageViewer).refreshView();
			}
			// Refreshing the groupnames list ....
			String[] refreshedGroupNames = annotations.getGroupNames();
			m_AnnotGrpDlg.clearGroups();
			if(refreshedGroupNames!=null)
			{
				if(isMenuBarPresent)
				{
					m_MenuBarBean.selectGroupItem(annotations.getAllGroupNames(),"ANNOTATIONGROUPNAMES");
				}
				for(int i=0;i<refreshedGroupNames.length;i++)
				{
					m_AnnotGrpDlg.addGroup(refreshedGroupNames[i]);
				}
			}
			// Editing is switched off when no groups remain, or when the only remaining group has
			// rights "V".
			if (refreshedGroupNames==null || refreshedGroupNames.length==0 ||
			   (refreshedGroupNames.length==1 && annotations.getGroupRights(refreshedGroupNames[0]).equals("V"))) 
			{
				enableAnnotationEditing(false);
			} 
			else
			{
				if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView)
					((ResizableSelectionView)ImageViewer).setPassThrough(false);
			}
		}
		// The dialog is disposed whether or not the deletion was confirmed.
		if(confirmDel!=null)
		{
			confirmDel.dispose();
			confirmDel = null;
		}
	}
	
	/**
	 * Enables or disables the undo menu group.
	 * @param isUndo flag to set the undo operation
	 */
	public final void setUndoEnabled(boolean isUndo) 
	{
		// This does nothing without a menubar or while isAnnotationEditing is false.
		if (m_MenuBarBean!=null && isAnnotationEditing) 
		{
			if (isUndo)
				m_MenuBarBean.enableGroup("UNDOGROUP");
			else
				m_MenuBarBean.disableGroup("UNDOGROUP");
		}
	}
	
	/**
	 * Enables or disables the redo menu group.
	 * @param isRedo flag to set the redo operation
	 */
	public final void setRedoEnabled(boolean isRedo) 
	{
		if(m_MenuBarBean!=null && isAnnotationEditing) 
		{
			if(isRedo)
				m_MenuBarBean.enableGroup("REDOGROUP");
			else
				m_MenuBarBean.disableGroup("REDOGROUP");
		}
	}
	
	/**
	 * Sets the states of the edit menu items accoring to the selection of annotations
	 * by the user.
	 */
	protected final void setEditMenuItemsState() 
	{
		// The menu is only updated when a menubar exists, editing is on and annotations are
		// loaded.
		if(m_MenuBarBean==null || !isAnnotationEditing || annotations==null) 
			return;
		
		//Setting state for selected annotation(s)
		if(annotations.selectedCount!=0)
		{
			m_MenuBarBean.enableItem("Cut");
			m_MenuBarBean.enableItem("Copy");
			m_MenuBarBean.enableItem("Delete"); 
		}
		else 
		{
			m_MenuBarBean.disableItem("Cut");
			m_MenuBarBean.disableItem("Copy");
			m_MenuBarBean.disableItem("Delete"); 
		}
		
		// Setting state for paste
		if(annotations.clipboard!=null)
		{
			m_MenuBarBean.enableItem("Paste");
		}
		else 
		{
			m_MenuBarBean.disableItem("Paste");
		}
	
		// Setting state for select all
		boolean foundUnSelected = false;
		Enumeration enumAnnotations = annotations.getAnnotations().elements();
		while(enumAnnotations.hasMoreElements()) 
		{
			Annotation note = (Annotation)enumAnnotations.nextElement();
			if(note.selected == false) {
				foundUnSelected = true;
			}
		}
		
		// Select All is enabled only while a repaint is pending and at least one annotation is
		// unselected; with no annotations it is disabled.
		if(ImageViewer.isRepaintPending() && foundUnSelected==true)
			m_MenuBarBean.enableItem("Select All");
		else
			m_MenuBarBean.disableItem("Select All");
	}
	
	/**
	 * Enables/Disables annotation editing feature
	 * @param enable Flag to enable or disable annotation editing
	 */
	protected final void enableAnnotationEditing(boolean enable)
	{
		if(enable && isMenuBarPresent)
			displayAllAnnotations(true);
		
		if(enable)
		{		
			isEditAnnotationMode=true;
			checkIfGroupsPresent();
			if(isMenuBarPresent)
			{
				m_MenuBarBean.enableGroup("ANNOTATIONGROUP");
				setEditMenuItemsState();
				m_MenuBarBean.setItemChecked("Enable Annotation",true);
				setUndoEnabled(m_AnnotationController.canUndo());
				setRedoEnabled(m_AnnotationController.canRedo());
			}
			
			// toggleItem flips the toolbar state on both branches, so the toolbar only stays in
			// step if each call really changes the editing mode.
			if(isToolBarPresent)
				m_ToolBar.toggleItem("enableAnnotationDrawing");

		}
		else
		{	
			isEditAnnotationMode=false;
			if(m_AnnotationController!=null)
				m_AnnotationController.selectedAnnotation = null;
			if(isMenuBarPresent)
			{
				m_MenuBarBean.disableGroup("ANNOTATIONGROUP");
				m_MenuBarBean.setItemChecked("Enable Annotation",false);
				setUndoEnabled(false);
				setRedoEnabled(false);
			}
			if(isToolBarPresent)
				m_ToolBar.toggleItem("enableAnnotationDrawing");
		}
		if(m_MenuBarBean!=null)
			m_MenuBarBean.getComponents()[0].repaint();	
		
		if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView)
		{
			((ResizableSelectionView)ImageViewer).refreshView();
			// Passthrough is flipped rather than set from the enable flag, so this method must
			// alternate between enabling and disabling; two calls with the same flag would leave
			// the view in the wrong mode.
			boolean passThrough = ((ResizableSelectionView)ImageViewer).isPassThrough();
			((ResizableSelectionView)ImageViewer).setPassThrough(!passThrough);
		}
	}
	
	protected final void generateAnnotationEvent(StyleEvent event)
	{
		// Annotations are accepted only on an unrotated, unflipped image. Editing is switched on
		// automatically the first time an event arrives in that state.
		if (!isEditAnnotationMode &&
			getRotation()==0 && !getFlipVertical() && !getFlipHorizontal()) 
		{
			enableAnnotationEditing(true);
		}
	
		if (getRotation()==0 && !getFlipVertical() && !getFlipHorizontal()) 
		{
			if (m_AnnotationController!=null) 
			{
				// The scale is the viewer's vertical zoom times image dpi over screen dpi.
				// Example: zoom 1.0, dpiY 200 and screen 96 give about 2.083.
				float fDimScale=(float)(ImageViewer.getVerticalScale() *((ImageRotator)BufferedImage).dpiY /Toolkit.getDefaultToolkit().getScreenResolution());
				
				m_AnnotationController.setScale(fDimScale);
				m_AnnotationController.setImageSize(((ImageRotator)BufferedImage).dpiX,((ImageRotator)BufferedImage).dpiY);
				m_AnnotationController.addEvent(event);
				ImageViewer.setAnnotations(annotations.annotationData);
			}
		}
		else 
		{
			if (getRotation()!=0 && !getFlipVertical() && !getFlipHorizontal())
			{
				showMessage(getMessage("ERROR_cannotapplyannotationsonrotatedimage", "Cannot apply annotations on rotated image"));
			}
			else if (getRotation()==0 && (getFlipVertical() || getFlipHorizontal()))
			{
				showMessage(getMessage("ERROR_cannotapplyannotationsonflippedimage", "Cannot apply annotations on flipped image"));
			}
			else 
			{
				showMessage(getMessage("ERROR_cannotapplyannotationsonrotatedandflippedimage", "Cannot apply annotations on rotated and flipped image"));
			}
			m_AnnotationToolBar.setItemEnabled(null,true);
		}
	}
	
	
	/**
	 * Used to save annotations using URLs provided.
	 * @return 0 failure to save annotations, 1 otherwise
	 */
	public final int saveAnnotations()
	{
		String sFileURL = null;
		try
		{
			// With no save URL configured nothing is written, but the method still refreshes the
			// groups and returns 1.
			if(m_sSaveAnnotation!=null)
			{
				// The URL is built per page from the currently visible page number.
				sFileURL = getPageURL(m_sSaveAnnotation, "PageNo", CurrentVisiblePage);
				m_SaveAnnotationURL = new URL(sFileURL);
				if(annotations!=null)
				{
					// The format flag comes from a private field initialised to false.
					annotations.wangFormat = isSaveAnnotationInWangFormat;
				}
				// saveTo returns an error message on failure, nothing on success
				String strResult = m_AnnotationController.saveTo(m_SaveAnnotationURL);
				if((strResult != null) && !"".equals( strResult ))
				{
					showMessage( strResult );
					strResult = null;
				}
				// The JavaScript notification depends on the static BaseDialog.confirmed flag, not
				// on the value returned by saveTo.
				if(BaseDialog.confirmed)
					callJavaScriptSaveAnnotation();
			}
		}
		catch(Exception e)
		{
			// Any exception, whether from building the URL or from saving, is reported as a
			// missing URL and returns 0 before the group list is refreshed.
			showMessage(getMessage("ERROR_urlforsavingannotationsnotfound", "URL for saving annotations not found"));
			return 0;
		}
	
		// After a save the group list is rebuilt and both undo and redo histories are cleared.
		String[] names = refreshAnnotationGroupList();
		// Editing is switched off when no groups remain, or when the only group has rights "V".
		if (names == null || names.length == 0 ||
		   (names.length == 1 && annotations.getGroupRights(names[0]).equals("V"))) 
		{
			enableAnnotationEditing(false);
		}
		
	  return 1;
	}
	public final void callJavaScriptSaveAnnotation()
	{
		try
		{
			  JSObject win = JSObject.getWindow(this);
			  Object[] args = new Object[1];
			  // The page number is passed to the page script as a string. Failures are only
			  // printed, never shown to the user.
			  args[0]= (new Integer(CurrentVisiblePage)).toString();
			  win.call("isImageAnnotationSaved", args);
		  }
		catch(Exception e)
		{
			 System.out.println("Exception in callJavaScriptSaveAnnotation "+e);
		}
	
	}
	
	/**
	 *  Refreshes the values of the menubar accoring to the existing values of
	 *  the annotation groups
	 *
	 */
	private final String[] refreshAnnotationGroupList()
	{
		// A null return tells callers there are no groups, which leads them to switch editing off.
		if(m_AnnotationController==null || annotations==null)
			return null;

		m_AnnotationController.clearUndoHistory();
		setUndoEnabled(false);
		
		m_AnnotationController.clearRedoHistory();
		setRedoEnabled(false);

		if(isMenuBarPresent)
		{	
			//to remove old  names from "Select Group" of menubar...
			for (int i=0; i<m_AnnotationGpNames.size () ; i++)
			{
				String label = (String)m_AnnotationGpNames.elementAt(i);
				m_MenuBarBean.removeItem(label);
			}
			m_MenuBarBean.removeItem(m_NewGroupName);
		}
		// The record must be cleared and refilled together with the menu items, or stale labels
		// would survive the next refresh.
		m_AnnotationGpNames.removeAllElements();
		String[] gNames = annotations.getGroupNames();
		if(gNames!=null && gNames.length > 0 )
		{		
			for(int i=0;i<gNames.length;i++)
			{  
				m_AnnotationGpNames.addElement(gNames[i]);
				if(isMenuBarPresent)
				{
					m_MenuBarBean.addToggleItem(gNames[i],"Select Group",gNames[i]);
					m_MenuBarBean.updateGroupItem(gNames[i],"ANNOTATIONGROUPNAMES");
					// Groups with rights "V" are listed but their menu items are disabled.
					if(annotations.getGroupRights(gNames[i]).equals("V"))
					m_MenuBarBean.disableItem(gNames[i]);
				}
			}
			if(isMenuBarPresent)
			m_MenuBarBean.selectGroupItem(annotations.getAllGroupNames(),"ANNOTATIONGROUPNAMES");
		}

		/* this is to refresh group list in add group dlg */
		m_AnnotGrpDlg.clearGroups();
		String[] refreshedGroupNames = annotations.getGroupNames();
		if (refreshedGroupNames != null && refreshedGroupNames.length>0) 
		{
			for (int i=0; i<refreshedGroupNames.length; i++) 
			{
				m_AnnotGrpDlg.addGroup(refreshedGroupNames[i]);
			}
		    return refreshedGroupNames;
		}
		/* refresing group list ends here */
		return refreshedGroupNames;
	}
	
	/**
	 * Secures annotations by opening the secure annotation URL
	 */
	protected final void secureAnnotations()
	{		
		String sFileURL = null;
		try
		{
			if(m_sSecureAnnotation!=null)
			{
				sFileURL = getPageURL(m_sSecureAnnotation, "PageNo", CurrentVisiblePage);
				m_SecureAnnotationURL = new URL(sFileURL);
				getAppletContext().showDocument(m_SecureAnnotationURL, "Secure");
			}
			// The toolbar item is re-enabled on success, on failure and when no secure URL is set.
			m_AnnotationToolBar.setItemEnabled("secureAnnotation",true);
		}
		catch(Exception e)
		{
			showMessage(getMessage("ERROR_secureannotationurlnotconstructedaccordingtoprotocol", "Secure Annotation URL not constructed according to Protocol"));
			m_AnnotationToolBar.setItemEnabled("secureAnnotation",true);
		}
	}
	  
	/**
	 * Displays notes in the browser by opening the URL for notes
	 */
	public final void openNotes()
	{
		String sFileURL = null;
		try
		{
			if(m_sNotes==null)
				return;
	
			sFileURL = getPageURL(m_sNotes, "PageNo", CurrentVisiblePage);
			m_NotesURL = new URL(sFileURL);
			getAppletContext().showDocument(m_NotesURL, "Notes");
		}
		catch(Exception e)
		{
			showMessage(getMessage("ERROR_notesurlnotconstructedaccordingtoprotocol", "Notes URL not constructed according to Protocol"));
		}
	}
	  
	/**
	 * Displays help information in the browser
	 */
	protected final void showHelpFile()
	{
		try	
		{
			if(m_sHelpFile==null)
				return;
	
			// The help URL is used as given, with no page number.
			m_HelpFileURL = new URL(m_sHelpFile);
			getAppletContext().showDocument(m_HelpFileURL, "Help");
		}
		catch(Exception e)
		{
			showMessage(getMessage("ERROR_urlofhelpfilenotfound", "URL of help file not found"));
		}
	}
	
	/**
	 * This method places any stamp on the image manually
	 * @param Index gives the index of the stamp to be used.
	 * @param x specifies the x coordinate at which the text is to be stamped.
	 * @param y specifies the y coordinate at which the text is to be stamped.
	 * @param bMoveAllowed Tells whether the stamp can be moved or not;
	 * @param bResizeAllowed Tells Whether the stamp can be resized or not;
	 * @param bdeleteAllowed Tells whether the stamp can be deleted or not;
	 */
	public final int showTextStamp(int Index, float x,float y,boolean bMoveAllowed,boolean bResizeAllowed,boolean bdeleteAllowed)
	{
		if ( Index < 0 )
		{	 
			showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
			  return 0;
		}

		if ( x < 0 || y < 0 ) 
		{
			showMessage(getMessage("ERROR_textStampcoordinatelessthen0", "Text Stamp Coordinate is less then 0"));	  
			return 0;
		}
	  
		try 
		{
			// An empty list of stamp names aborts the call. Any exception while checking it,
			// including a null list, is reported as a URL error.
			if ( annotations.stampIniNames.isEmpty())
			{
				m_AnnotationController.stampFileFound = false;
				showMessage(getMessage("ERROR_stampiniFilenotfound", "Stamp Ini File not found on server"));		  
				return 0;
			}
		}
		catch ( Exception exce ) 
		{
			showMessage(getMessage("ERROR_annotationfileurlformingexception", "Annotation file URL forming exception"));	 
			return 0;
		}
	  
		// Multiplying by dots per inch means x and y arrive in inches and become image pixels. The
		// bounds check then compares them with the displayed image size.
		x = x * ((ImageRotator)BufferedImage).dpiX; y = y * ((ImageRotator)BufferedImage).dpiY;		   

		if ( x > CurrentDisplayedImage.getWidth(null)	|| 
			 y > CurrentDisplayedImage.getHeight(null)	)
		{
			showMessage(getMessage("ERROR_givelessercoordinatesthenimagedimension", "Give lesser coordinates then image dimension"));	        
			return 0;
		}

		int horReso = 96; 
		if(Toolkit.getDefaultToolkit().getScreenSize().width <= 640)
			horReso = 72;	

		// Image pixels are converted to screen pixels at 96 per inch, or 72 on screens 640 or
		// fewer pixels wide, rounding to nearest. Example: x = 1.25 and dpiX = 300 give 375 image
		// pixels, then 375 * 96 / 300 + 0.5 = 120.5, which truncates to 120.
		x = (int)((x * horReso)/((ImageRotator)BufferedImage).dpiX + 0.5f);
		y = (int)((y * horReso)/((ImageRotator)BufferedImage).dpiY + 0.5f);		

		// Pass the parameters to the annotation controller
		m_AnnotationController.stampPending = true;
		m_AnnotationController.stampIndex   = Index;
		m_AnnotationController.stampX        = (int) x; 
		m_AnnotationController.stampY        = (int) y;
		m_AnnotationController.visible       = bdeleteAllowed;
		// The style fields carry the permissions here: visible holds delete, bold holds move and
		// underline holds resize. They are cleared after computeStampIndex so they do not leak
		// into the next stamp.
		m_AnnotationController.bold          = bMoveAllowed;
		m_AnnotationController.underline     = bResizeAllowed;
		m_AnnotationController.dynamicText   = m_sDynamicText;
		m_AnnotationController.viewSize      = getSize();
	  
		if (ImageViewer!=null)
		  {
		m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
		m_AnnotationController.verticalScale = ImageViewer.getVerticalScale();
		float fDimScale=(float)(ImageViewer.getVerticalScale() *((ImageRotator)BufferedImage).dpiY /Toolkit.getDefaultToolkit().getScreenResolution());
		m_AnnotationController.setScale(fDimScale);
		}
		int Temp = m_AnnotationController.computeStampIndex();
		m_AnnotationController.visible = false;
		m_AnnotationController.bold = false;
		m_AnnotationController.underline = false;
		// On failure the pending stamp state is reset so the next call starts clean.
		if(Temp == 0 && m_AnnotationController.stampFailed == true)
		{
			showMessage(getMessage("ERROR_Improperindexofstamp", "Improper index of stamp"));
			m_AnnotationController.stampIndex = 0;
			m_AnnotationController.stampPending = false;
			m_AnnotationController.stampFailed = false;
			return 0;
		}
		if(m_AnnotationController.textTooBig == true)
		{
			m_AnnotationController.textTooBig = false;
				showMessage(getMessage("ERROR_textstampbiggerthanimage", "Text Stamp Bigger Than Image"));
			return 0;
		}
		if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView) 
		{
			((ResizableSelectionView)ImageViewer).refreshView();
		}
		return 1;
	}
	
	/**
	 * This method places any text on the image
	 * @param sText specifies the text which is to be stamped.
	 * @param nAngle Gives the angle by which text should be rotated in degrees;
	 * @param sFontName Tells the name of the font to be used
	 * @param nBox 0 for no box, 1 for rectangular box to be used.
	 * @param bBorder Tells whether a frame is to be drawn or not;
	 * @param nFontStyle Tells the style of the font to be used, 0 to 3;
	 * @param nFontSize Tells the size of the font to be used
	 */
	public final int showDynamicTextStamp(String sText, float x, float y, String sFontName, int nFontStyle, int nFontSize, int nAngle, int nBox, boolean bBorder, boolean bMoveAllowed, boolean bResizeAllowed, boolean bdeleteAllowed) throws DecodeException
	{
		// Coordinates are checked before the text and font, so negative coordinates return 0
		// rather than throwing.
		if ( x < 0 || y < 0 )
		{	
			showMessage(getMessage("ERROR_textStampcoordinatelessthen0", "Text Stamp Coordinate is less then 0"));	  
			return 0;
		}
	  
		if ( sText == null ) {
	  		throw new DecodeException (-7055);
	    }
	
		if ( sFontName == null )
	    {
	  		throw new DecodeException(-7058);
	    }
		// Font names are matched case-insensitively against this fixed list.
		if ( !sFontName.equalsIgnoreCase("Serif") 		    &&
			 !sFontName.equalsIgnoreCase("SansSerif") 	&&
			 !sFontName.equalsIgnoreCase("Monospaced") 	&&
			 !sFontName.equalsIgnoreCase("Dialog") 		&&
			 !sFontName.equalsIgnoreCase("DialogInput") &&
			 !sFontName.equalsIgnoreCase("Helvetica") 	&&
			 !sFontName.equalsIgnoreCase("TimesRoman")	&&
			 !sFontName.equalsIgnoreCase("Courier") 	 
		  )
	    {
	  		throw new DecodeException(-7083);
	    }

	    if ( nFontStyle < 0 || nFontStyle > 3 ) 
	    {
	  		throw new DecodeException(-7084);
	    }
	
	    // The valid font size range is 1 to 47.
	    if ( nFontSize <= 0 || nFontSize >= 48 )
	    {
	  		throw new DecodeException(-7085);
	    }
	    
	    // The angle has no upper bound.
	    if ( nAngle < 0 )
	    {
	  		throw new DecodeException(-7086);
	    }
	
	    if ( nBox < 0 || nBox > 1 ) 
	    {
	  		throw new DecodeException(-7087);
	    }
	  
		try 
		{
			// Unlike showTextStamp, an empty stamp name list only clears stampFileFound and
			// placement continues.
			if ( annotations.stampIniNames.isEmpty())
			{
				m_AnnotationController.stampFileFound = false;
			}
		}
		catch ( Exception exce ) 
		{
			showMessage(getMessage("ERROR_annotationfileurlformingexception", "Annotation file URL forming exception"));	 
			return 0;
		}
	  
		x = x * ((ImageRotator)BufferedImage).dpiX; y = y * ((ImageRotator)BufferedImage).dpiY;		   

		if ( x > CurrentDisplayedImage.getWidth(null)	|| 
			 y > CurrentDisplayedImage.getHeight(null)		)
		{
			showMessage(getMessage("ERROR_givelessercoordinatesthenimagedimension", "Give lesser coordinates then image dimension"));	        
			return 0;
		}
	  
		int horReso = 96; 
		if(Toolkit.getDefaultToolkit().getScreenSize().width <= 640)
			horReso = 72;	

		x = (int)((x * horReso)/((ImageRotator)BufferedImage).dpiX + 0.5f);
		y = (int)((y * horReso)/((ImageRotator)BufferedImage).dpiY + 0.5f);		

		// Pass the parameters to the annotation controller
		m_AnnotationController.text = sText; //Text to be stamped
		m_AnnotationController.angle = nAngle; // Angle by which text should be rotated
		m_AnnotationController.fontName = sFontName; // Name of the font to be used
		m_AnnotationController.boxed = nBox; //0 for no box, 1 for rectangular box
		m_AnnotationController.frame = bBorder;// True for frame
		m_AnnotationController.style = nFontStyle; //Font style, 0 to 3
		m_AnnotationController.size = nFontSize; //Size of the font
	  
		// In this method the mapping differs from showTextStamp: italic holds delete, visible
		// holds move and bold holds resize.
		m_AnnotationController.italic = bdeleteAllowed;
	  
		m_AnnotationController.stampX = (int) x; 
		m_AnnotationController.stampY = (int) y;
		m_AnnotationController.visible       = bMoveAllowed; //Movable
		m_AnnotationController.bold          = bResizeAllowed; //Resizable
	  
		// dynamicMode stays set while placeText runs and is cleared only after a successful
		// placement.
		m_AnnotationController.dynamicMode = true;
		m_AnnotationController.viewSize		= getSize();

		if (ImageViewer!=null)
		{
			m_AnnotationController.horizontalScale = ImageViewer.getHorizontalScale();
			m_AnnotationController.verticalScale	 = ImageViewer.getVerticalScale();
			float fDimScale=(float)(ImageViewer.getVerticalScale() *((ImageRotator)BufferedImage).dpiY /Toolkit.getDefaultToolkit().getScreenResolution());
			m_AnnotationController.setScale(fDimScale);
		}
		m_AnnotationController.placeText();
		m_AnnotationController.visible = false;
		m_AnnotationController.bold = false;
		m_AnnotationController.frame = false;
	  
		if(m_AnnotationController.textTooBig == true)
		{
			m_AnnotationController.textTooBig = false;
			showMessage(getMessage("ERROR_textstampbiggerthanimage", "Text Stamp Bigger Than Image"));    
			return 0;
		}
		if (ImageViewer!=null && ImageViewer instanceof ResizableSelectionView) 
		{
			((ResizableSelectionView)ImageViewer).refreshView();
		}
	  
	  
		//resetting the controller for placing text the next time
		m_AnnotationController.dynamicMode = false;
		return 1;
	}
}
