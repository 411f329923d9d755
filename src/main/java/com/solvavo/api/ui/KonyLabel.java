/*
 * Implements a text label as a TextView that sits inside its own LinearLayout container, and
 * getViewObject hands that container to callers instead of the label itself. Setters for skins,
 * margins, padding, size and alignment only record values in fields and layout params. applyLayout
 * then adds the label to the container once and applies the skin, while refreshLayout,
 * determinePadding and handleOrientationChange apply it again later. Focus and off-focus skins
 * become the background drawable and text colour, optionally merged into a state list when
 * highlighting follows the parent's state. Layout, size-change and draw callbacks push the line
 * count, font metrics and text style to a StateChangeListener, and context menu, blur and
 * truncation support work on the same view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.ui.label.ContentDimensionsListener;
import app.ui.label.SkinDrawable;
import app.ui.label.LayoutUtil;
import app.ui.label.StateChangeListener;
import app.ui.label.KonyWidget;
import app.ui.label.LabelWidget;
import app.ui.label.ContextMenuItemListener;
import app.ui.label.Skin;
import app.ui.label.ContextMenuItem;
import app.ui.label.BlurHelper;
import app.ui.label.AccessibilityConfig;
import runtime.BlurableWidget;

/**
 * Handles menu item clicks and context menu creation itself, so setContextMenuItems and
 * onCreateContextMenu register this instance as both listeners.
 */
public class KonyLabel extends TextView implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, BlurableWidget, KonyWidget {

    /**
     * Also returned by getKonyWidgetType as the widget type name.
     */
    public static final String TAG = "KonyLabel";

    /**
     * Background drawables built from the two skins; rebuilt whenever setOffFocusSkin or
     * setOnFocusSkin runs, and consumed by updateBackground.
     */
    private Drawable offFocusDrawable, onFocusDrawable;
    private Skin offFocusSkin = null, onFocusSkin = null;
    /**
     * padding holds the values currently in use and is rescaled by determinePadding, while
     * originalPadding keeps the unscaled values from setPadding so that repeated rescaling does
     * not compound; margins is read by adjustHeight.
     */
    private Rect padding = null, originalPadding = null, margins = null;
    /**
     * The container is the view actually placed in a parent: containerParams size and place it in
     * that parent, and viewLayoutParams size the label inside it.
     */
    private LinearLayout container;
    private LinearLayout.LayoutParams containerParams, viewLayoutParams;
    
    private Drawable normalImage;
    private Drawable focusImage;
    /**
     * When true, updateBackground builds a focused/pressed state list, and both the container and
     * the label mirror the parent's pressed and focused state.
     */
    private boolean highLightOnParentState = false;
    public StateChangeListener stateChangeListener = null;
	
    
    /**
     * Each placement constant combines a vertical and a horizontal Gravity flag; CENTER alone
     * covers both axes, so MIDDLE_CENTER needs no second flag.
     */
    public static final int KONY_WIDGET_POS_TOP_LEFT       = (Gravity.TOP    | Gravity.LEFT  );
    public static final int KONY_WIDGET_POS_TOP_CENTER     = (Gravity.TOP    | Gravity.CENTER);
    public static final int KONY_WIDGET_POS_TOP_RIGHT      = (Gravity.TOP    | Gravity.RIGHT );
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT    = (Gravity.CENTER | Gravity.LEFT  );
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER  = (Gravity.CENTER                 );
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT   = (Gravity.CENTER | Gravity.RIGHT );
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT    = (Gravity.BOTTOM | Gravity.LEFT  );
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER  = (Gravity.BOTTOM | Gravity.CENTER);
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT   = (Gravity.BOTTOM | Gravity.RIGHT );
    
    
    /**
     * Truncation mode codes read by setMaxNumLinesNTruncationMode; START, MIDDLE and END all
     * produce an ellipsis at the end of the text, and NONE turns ellipsizing off.
     */
    public static final int TEXT_TRUNCATE_START = 0;
	public static final int TEXT_TRUNCATE_MIDDLE = 1;
	public static final int TEXT_TRUNCATE_END = 2;
	public static final int TEXT_TRUNCATE_NONE = 3;
    
    private BlurHelper blurHelper = null;
    private ContentDimensionsListener contentDimensionsListener = null;
    /**
     * Set in the debug branch of onMeasure when the width spec is EXACTLY, so that the measure
     * pass runs once more with the original specs.
     */
    private boolean forceRemeasure = false;
	/**
	 * Reused by every getFontMetrics call, so each call overwrites the same table instead of
	 * creating a new one.
	 */
	private LuaTable fontMetricsTable = new LuaTable();
	
	/**
	 * setTextStyle replaces this with the caller's table, and updateTextStyle writes letter
	 * spacing and strike-through into it before handing it to the listener.
	 */
	public LuaTable luaTextStyle = new LuaTable();
	/**
	 * Guards applyLayout so the label is added to its container only once; adding a child that
	 * already has a parent makes addView throw.
	 */
	public boolean viewApplied = false;

    public KonyLabel(Context context) {
        super(context);
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The drawing cache is enabled only above API 14 (ICE_CREAM_SANDWICH).
        if(KonyMain.mSDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	setDrawingCacheEnabled(true);
        } 
        // Below Jelly Bean with an accessibility service enabled, the label is made focusable; on
        // later releases focusability is left as TextView sets it.
        AccessibilityManager am = (AccessibilityManager) KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(am.isEnabled() && (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN)){
         setFocusable(true);  
        }
    }

    /*
     * Methods
     */
    public void setOffFocusSkin(Skin skin) {
        offFocusSkin = skin;
        if (offFocusSkin != null) {
            // The off-focus skin uses the getDrawable(true) overload and the on-focus skin uses
            // the no-argument one; a null skin clears the drawable, so updateBackground then sets
            // no background.
            offFocusDrawable = offFocusSkin.getDrawable(true);
        }
        else {
            offFocusDrawable = null;
        }
    }

    public Skin getOffFocusSkin() {
        return offFocusSkin;
    }

    public void setOnFocusSkin(Skin skin) {
        onFocusSkin = skin;
        if (onFocusSkin != null) {
            onFocusDrawable = onFocusSkin.getDrawable();
		
            // The focus drawable is flagged as focused only when it is a SkinDrawable; other
            // drawable types are used as returned.
            if (onFocusDrawable instanceof SkinDrawable) {
        	((SkinDrawable)onFocusDrawable).setFocusState(true);
            }
        }
        else {
            onFocusDrawable = null;
        }
    }

    /**
     * Expects at least four entries in left, top, right, bottom order; the Rect copy is what
     * adjustHeight reads, and the container params receive the margins through LayoutUtil.
     */
    public void setMargins(int[] m) {
        margins = new Rect();
        margins.left = m[0];
        margins.top = m[1];
        margins.right = m[2];
        margins.bottom = m[3];
        LayoutUtil.applyMargins(m, container, containerParams);
    }

    /**
     * Expects four entries in left, top, right, bottom order. Two Rects are kept so that
     * determinePadding always scales from the original, e.g. left 20 at 150 percent gives 30, and
     * a later call at 100 percent returns to 20 rather than 30. Nothing reaches the view until the
     * skin is applied.
     */
    public void setPadding(int[] p) {
        padding = new Rect();
        padding.left = p[0];
        padding.top = p[1];
        padding.right = p[2];
        padding.bottom = p[3];
        
        originalPadding = new Rect();
        originalPadding.left = p[0];
        originalPadding.top = p[1];
        originalPadding.right = p[2];
        originalPadding.bottom = p[3];
    }

    /**
     * Sets the background, padding and text colour first, then applies the off-focus skin through
     * updateSkinState.
     */
    public void applySkin() {
    	updateBackground();
        updateSkinState();
    }

    /**
     * Text passes through the off-focus skin's transformText when a skin is set; requestLayout and
     * invalidate make the new text get re-measured and redrawn.
     */
    public void setLabelText(String text) {
        if (offFocusSkin != null) {
            setText(offFocusSkin.transformText(text));
        }
        else {
            setText(text);
        }
        requestLayout();
        invalidate();
    }
    
    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);
    }
    
    public String getLabelText() {
    	return super.getText().toString();
    }
    
	/**
	 * When the path yields no drawable, the field is left null and the path is logged.
	 */
	public void setNormalImage(String imagePath) {
		this.normalImage = Skin.loadDrawable(imagePath);
		if (this.normalImage == null) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "Could not create Drawable from Normal Image for filename - " + imagePath);
		}
	}
	
	public void setFocusImage(String imagePath) {
		this.focusImage = Skin.loadDrawable(imagePath);
		if (this.focusImage == null) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "Could not create Drawable from Focus Image for filename - " + imagePath);
		}
	}
	
	/**
	 * The label itself is only ever VISIBLE or GONE, so INVISIBLE turns into GONE for it, while
	 * the container gets the raw value; INVISIBLE therefore keeps the container's space but
	 * collapses the label.
	 */
	public void setVisible(final int visibility) {
		setVisibility((visibility == View.VISIBLE) ? View.VISIBLE : View.GONE);
		container.setVisibility(visibility);
	}
	
	public void setWidgetVisibility(int containerType, int visibility) {
		// A container type of -1 gets the same VISIBLE-or-GONE mapping as setVisible. Any other
		// type passes the value through.
		if (containerType == -1) {
			setVisibility((visibility == View.VISIBLE) ? View.VISIBLE : View.GONE);
		} else {
			setVisibility(visibility);
		}

		container.setVisibility(visibility);
	}
	
    /**
     * A width of 0 together with a weight lets the parent LinearLayout share leftover space by
     * weight; a later setHExpand or setWidth overwrites the 0 width.
     */
    public void setWeight(float weight) {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    /**
     * Expansion applies both to the container in its parent and to the label inside the container;
     * with only the first, the container would widen while the label stayed content-sized.
     */
    public void setHExpand(boolean hExpand) {
        containerParams.width = (hExpand) ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        viewLayoutParams.width = (hExpand) ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
    }
    /**
     * Remembered so that adjustHeight stretches only vertically expanding labels.
     */
    private boolean vExpand;
    public void setVExpand(boolean vExpand) {
        viewLayoutParams.height =  (vExpand) ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.vExpand = vExpand;
    }

    /**
     * The same gravity positions the container within its parent and the label within the
     * container.
     */
    public void setAlign(int align) {
        containerParams.gravity = align;
        container.setGravity(align);

    }

    /**
     * Selectable text needs API 11 (HONEYCOMB) or later and is changed only while the label is
     * enabled; on a disabled label the call does nothing.
     */
    public void setCopyLablewidgetText(boolean selBool) {
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && isEnabled())
           setTextIsSelectable(selBool);
    }
    
	/**
	 * Reapplies the skin and the container params without adding the label to the container; only
	 * applyLayout adds it.
	 */
	public void refreshLayout() {
		applySkin();

		container.setLayoutParams(containerParams);
		container.setTag(this);
	}

    public void applyLayout() {
        if (viewApplied) {
        	 return;
        }
    	
        // The label goes in with its own params; containerParams then attach the container to
        // whatever parent it is placed in.
        container.addView(this, this.viewLayoutParams);
        applySkin();

        container.setLayoutParams(containerParams);
        container.setTag(this);
        viewApplied=true;
    }

    /**
     * Callers place this container, not the label, in their layouts; its tag points back to the
     * label.
     */
    public View getViewObject() {
        return container;
    }

    /**
     * Drops both skin drawables and the container background, clears the font metrics property on
     * the listener and releases any blur; the label's own background and listener reference stay
     * as they are.
     */
    public void cleanup() {
        container.setBackgroundDrawable(null);
        offFocusDrawable = null;
        onFocusDrawable = null;
        if (stateChangeListener != null) {
            stateChangeListener.setProperty(LabelWidget.KEY_FONT_METRICS, null);
        }

        removeBlurOnWidget();
    }

    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    /**
     * Hyphenation frequency and break strategy exist from API 23 (M); on older releases these
     * calls do nothing.
     */
    public void setTextHyphenationFrequency(int hyphenationFrequency) {
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        this.setHyphenationFrequency(hyphenationFrequency);
	    }
	}

    public void setTextBreakStrategy(int breakStrategy){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
    		this.setBreakStrategy(breakStrategy);
    	}
    }
    
    /*
     * Internal plumbing methods
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
    
    /**
     * Every path ends in the same off-focus skin application except one: a label that is both
     * focused and pressed is left unchanged.
     */
    private void updateSkinState() {
        if (isFocused()) {
            if (!isPressed()) {
                if (offFocusSkin != null)
                    offFocusSkin.applyTo(this);
                else
                    Skin.applyTo(this, false);
            }

        }
        else {
            if (offFocusSkin != null) {
                offFocusSkin.applyTo(this);
            }
			else {
				Skin.applyTo(this, false);
			}
        }
    }
    private void updateBackground() {
    	// When padding is set, the off-focus SkinDrawable receives it first, whichever branch runs
    	// below.
    	if (padding != null){
    		if(offFocusDrawable !=null && (offFocusDrawable instanceof SkinDrawable))
    			((SkinDrawable)offFocusDrawable).setPadding(padding);
    	}
    	
        // With parent-state highlighting and a focus drawable, the focused and pressed-enabled
        // states show the focus drawable and the plain enabled state shows the off-focus one.
        // StateListDrawable uses the first entry that matches, so the order of the addState calls
        // matters, and a disabled label matches none of the three.
        if (highLightOnParentState && (onFocusDrawable != null)) {
        	if (padding != null) {
        	    
        	    if (offFocusDrawable instanceof SkinDrawable) {
        		((SkinDrawable)offFocusDrawable).setPadding(padding);
        	    }
        	    
        		if (onFocusDrawable instanceof SkinDrawable) {
        			((SkinDrawable) onFocusDrawable).setPadding(padding);
        		}
        	}
        	
        	final StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(FOCUSED_STATE_SET, onFocusDrawable);
            stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, onFocusDrawable);
            stateListDrawable.addState(ENABLED_STATE_SET, offFocusDrawable);
            
            // Constant size makes the state list report one size for all states, so switching
            // drawables does not change the background's reported size.
            super.setBackgroundDrawable(stateListDrawable);
            ((DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState()).setConstantSize(true);
            
            // Text colours follow the same three states in the same order; a missing skin falls
            // back to black.
            int[][] fontColorStates = new int[][] {FOCUSED_STATE_SET,PRESSED_ENABLED_STATE_SET,ENABLED_STATE_SET};
            int[] stateColors = new int[] {
            		onFocusSkin != null ? onFocusSkin.getColor() : Color.BLACK, //focused color 
            		onFocusSkin != null ? onFocusSkin.getColor() : Color.BLACK, 
            		offFocusSkin != null ? offFocusSkin.getColor() : Color.BLACK
            };   
            ColorStateList fontColors = new ColorStateList(fontColorStates,stateColors);
            this.setTextColor(fontColors);
        }
        else {
            // Without highlighting, the off-focus drawable alone is the background and the text
            // colour does not change with state.
            super.setBackgroundDrawable(offFocusDrawable);
            
            if (padding != null) {
            	// Starts from the stored padding and lets a SkinDrawable fill it through
            	// getPadding; only this branch pushes padding onto the view, while the highlighted
            	// branch gives it to the drawables alone.
            	Rect paddings = new Rect(padding);
            	
            	if (offFocusDrawable instanceof SkinDrawable) {
            		((SkinDrawable)offFocusDrawable).getPadding(paddings);
            	}
            	
                super.setPadding(paddings.left,paddings.top,paddings.right,paddings.bottom);
            }

            if (this.offFocusSkin != null) {
				this.setTextColor(offFocusSkin.getColor());
			}
			else {
				this.setTextColor(Color.BLACK);
			}
        }
    }
    
    /**
     * Only vertically expanding labels are stretched. When margins exist, LayoutUtil first adjusts
     * the height for them; if the label's measured height already equals the result nothing
     * happens, otherwise the result becomes the container's minimum height.
     */
    public void adjustHeight(int heightSpec) {
    	if (!vExpand) return ;
    	int height = heightSpec;
		if (margins != null) {
			
		    height = LayoutUtil.adjustForMargins(
		    		heightSpec, 
		    		new int[] {
		    				margins.left, 
		    				margins.top, 
		    				margins.right, 
		    				margins.bottom
		    		}
		    );
		}
		
    	if(getMeasuredHeight() == height ) return ;
    	container.setMinimumHeight(height);
    	container.requestLayout();
	}

	public void setContextMenuListener(ContextMenuItemListener contextMenuListener) {
		this.contextMenuListener = contextMenuListener;
	}
	
	
	/**
	 * Menu item ids are the hashCode of each item's menu key, which is how onMenuItemClick maps a
	 * click back; if two keys share a hash code, the first in the vector wins.
	 */
	private ContextMenuItemListener contextMenuListener = null;
	private Vector<ContextMenuItem> contextMenuItems = null;

	/**
	 * A null vector leaves any earlier context menu listener in place, and onCreateContextMenu
	 * then only clears the menu.
	 */
	public void setContextMenuItems(Vector<ContextMenuItem> menuItems) {
		contextMenuItems = menuItems;
		if (contextMenuItems != null) {
			setOnCreateContextMenuListener(this);
		}
	}
	
	/**
	 * Returns true only when both listener and items are set and a key hash matches the clicked
	 * id; otherwise false leaves the click unconsumed.
	 */
	public boolean onMenuItemClick(MenuItem menuItem)
	{
		if (contextMenuListener != null && contextMenuItems != null) {
			ContextMenuItem cmi = null;
			
			for (ContextMenuItem item : contextMenuItems) {
				if (menuItem.getItemId() == item.getMenuKey().hashCode()) {
					cmi = item;
					break;
				}
			}
			
			if (cmi != null) {
				contextMenuListener.onItemClick(cmi);
				return true; 
			}
		}
		
		return false;
	}
	
	/**
	 * The menu is rebuilt from scratch each time it opens; hidden items are skipped, and ids stay
	 * tied to keys rather than to positions.
	 */
	public void onCreateContextMenu(ContextMenu menu,View view, ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		if (contextMenuItems != null) {
			for (ContextMenuItem item : contextMenuItems) {
				if (!item.isVisible()) continue; 
				MenuItem menuItem = menu.add(Menu.NONE, item.getMenuKey().hashCode(), Menu.NONE, item.getTitle());
		        menuItem.setOnMenuItemClickListener(this);
		    }
		}
	}

	public void setContentAlign(final int contentAlign) {
		setGravity(contentAlign);		
	}
	
	/**
	 * Only the container height changes; the label's own height param stays as setVExpand left it.
	 */
	public void setHeight(int h){
		containerParams.height = h;
	}

	private boolean paddingInPixels = false;
	
	public void setIsPaddingInPixels(boolean value)
	{
		paddingInPixels = value;
	}
	@Override
	public boolean isPaddingInPixels()
	{
		return paddingInPixels;
	}

    /**
     * The width goes both to the container params and to TextView's own setWidth, fixing the
     * label's width as well.
     */
    @Override
    public void setWidth(int pixels) {
		containerParams.width = pixels;
		super.setWidth(pixels);
	}

    private int paddingPercent;
	/**
	 * Scales the original padding with integer division, so results round toward zero: left 15 at
	 * 150 percent gives 22. The percentage is kept for the no-argument overload, which before any
	 * call uses 0 and zeroes the padding. Without setPadding nothing is scaled, but the skin is
	 * still reapplied.
	 */
	public void determinePadding(final int deviceSupportPercent) {
		paddingPercent = deviceSupportPercent;
		if (originalPadding!=null) {
				int left = originalPadding.left;
				int top = originalPadding.top;
				int right = originalPadding.right;
				int bottom = originalPadding.bottom;
				padding.left = (left*deviceSupportPercent)/100;
				padding.top = (top*deviceSupportPercent)/100;
				padding.right = (right*deviceSupportPercent)/100;
				padding.bottom = (bottom*deviceSupportPercent)/100;
		}
		applySkin();
	}
	public void determinePadding() {
		determinePadding(paddingPercent);
	}

    /**
     * Recreates both drawables from the same skins, then applies them again.
     */
    public void handleOrientationChange(){
		setOffFocusSkin(offFocusSkin);
		setOnFocusSkin(onFocusSkin);
		this.applySkin();
	}
	
	/**
	 * A disableFlag of 0 hides the label from accessibility even though a description is set, and
	 * any other value marks it important; a null hint hides it and leaves the existing description
	 * untouched.
	 */
	public void setAccessibilityHint(String strAccessibilityHint, int disableFlag) {	
		if(strAccessibilityHint != null) {
			this.setContentDescription(strAccessibilityHint);
    		if (disableFlag == 0)
    		{
    			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    		} else {
    			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    		}
		}
		else{
			setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}
	
	/**
	 * Set by setMaxNumLinesNTruncationMode; maxLines stays Integer.MAX_VALUE when no limit is set,
	 * and updateTextLines treats that as unlimited.
	 */
	private Boolean truncateEnabled = false;
	private int maxLines = Integer.MAX_VALUE;
	
	/**
	 * A size change can change how many lines fit, so lines are fitted and reported again.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		updateTextLines();
	}
	
	
	

	/**
	 * Pushes the current text style and font metrics to the new listener at once instead of
	 * waiting for the next draw.
	 */
	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
		updateTextStyle();
	}
	
	/**
	 * Both container and label duplicate their parent's state, so the parent being pressed or
	 * focused reaches the state list built in updateBackground.
	 */
	public void setHighLightOnParentState(boolean highLightOnParentState) {
		this.highLightOnParentState = highLightOnParentState;
		container.setDuplicateParentStateEnabled(highLightOnParentState);
		setDuplicateParentStateEnabled(highLightOnParentState);
	
	}
	
	/**
	 * A null or non-positive maxLines removes the limit and the ellipsis whatever the mode. A
	 * positive count sets the limit and enables an end ellipsis for modes 0 to 2, e.g. 3.0 and 1.0
	 * give three lines ending in TruncateAt.END. intValue cuts fractions, so 0.5 counts as no
	 * limit.
	 */
	public void setMaxNumLinesNTruncationMode(final Double maxLinesDbl, final Double truncationModeDbl) {
		int maxLines = 0;
		int truncateMode = TEXT_TRUNCATE_NONE;
		
		final int existingMaxLines = this.maxLines;
		
		if (maxLinesDbl != null) {
			maxLines = maxLinesDbl.intValue();
		}
		
		if (maxLines > 0) {
			setMaxLines(maxLines);
			
			if (truncationModeDbl != null) {
				truncateMode = truncationModeDbl.intValue();
			}
			
			if (
					(truncateMode == TEXT_TRUNCATE_START) || 
					(truncateMode == TEXT_TRUNCATE_MIDDLE) ||
					(truncateMode == TEXT_TRUNCATE_END)
					) {
				this.truncateEnabled = true;
				setEllipsize(TextUtils.TruncateAt.END);
			} else {
				this.truncateEnabled = false;
				setEllipsize(null);
			}
			this.maxLines = maxLines;
		} else {
			this.maxLines = Integer.MAX_VALUE;
			setMaxLines(Integer.MAX_VALUE);
			setEllipsize(null);
			this.truncateEnabled = false;
		}
		// Lines are fitted again only when the limit changed; a change of mode alone waits for the
		// next layout or size change, which also call updateTextLines.
		if (this.maxLines != existingMaxLines){
			updateTextLines();
		}
	}
	
	/**
	 * Takes the line count from the current layout, fits the line setting to the height under a
	 * flex layout, and reports the smaller of the limit and the line count to the listener.
	 */
	private void updateTextLines() {
		int lines = getLineCount();
		
		ViewGroup.LayoutParams lp = (getLayoutParams() instanceof KonyFlexLayout.LayoutParams) ? getLayoutParams() : null;
		
		// Only labels under a flex layout whose flexHeight is set are fitted to their height. Other
		// labels just report a line count.
		if(truncateEnabled && lp!= null && ((KonyFlexLayout.LayoutParams) lp).flexHeight != KonyFlexLayout.LayoutParams.FLEX_HEIGHT_UNSET) {
			float lineHeight = getLineHeight();
			// Requires setPadding to have run first, because the copy is taken from the stored
			// padding Rect.
			Rect padding = new Rect(KonyLabel.this.padding);

			// number of whole lines that fit into the height without padding
			int calcLines = (int) ((getHeight() - padding.bottom - padding.top) / lineHeight);
			
			// At least one line is kept: height 100, top and bottom padding 10 and line height 30
			// give 80 / 30 = 2 lines, and a height below one line gives 0, which is raised to 1.
			calcLines = (calcLines > 1) ? calcLines : 1;
			
			// A limit that already fits wins. Otherwise lines are cut to what fits only when the
			// text is longer, e.g. limit 5, fit 2 and 4 text lines give 2, while limit 5, fit 2
			// and 1 text line leave the line setting unchanged.
			if (maxLines <= calcLines) {
				setLines(maxLines);
			}
			else if (lines > calcLines) {
				setLines(calcLines);
			}

			// while resetting the lines set the text. 
			setText(getText());
		}
		// The reported count is the smaller of text lines and limit, e.g. 7 lines under a limit of
		// 3 report 3.
		int numberOfLines = maxLines > lines ? lines : maxLines;
		if(stateChangeListener != null) {
			stateChangeListener.setProperty(LabelWidget.KEY_NUMBER_OF_LINES, CommonUtil.toLuaNumber(numberOfLines));
		}
	}
	
	/**
	 * Null means no extra spacing; otherwise the value is cut to an integer, scaled by Skin and
	 * used as extra pixels with a multiplier of 1.
	 */
	public void setLineSpacing(Double lineSpacing) {
		int spacing = 0;

		if(lineSpacing!=null) {
			spacing = Skin.scaleLineSpacing(lineSpacing.intValue());
		}
		
		super.setLineSpacing(spacing, 1);
	}
	
	/**
	 * Each layout fits and reports the lines again and gives any blur the new bounds.
	 */
	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		updateTextLines();

		if(blurHelper != null) {
			blurHelper.onLayout(left, top, right, bottom);
		}
	}
	
	/**
	 * Blur drawing runs after the children have been drawn.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(blurHelper != null) {
			blurHelper.onDraw();
		}
	}
	
	/**
	 * The integer part is scaled by Skin.scaleLineSpacing and divided by the text size in pixels
	 * to give the em value TextView expects, e.g. a scaled 4 at text size 16 gives 0.25 em. Needs
	 * a non-null value on API 21 and later; below API 21 the call is ignored.
	 */
	public void setLetterSpacing(Double letterSpacing){
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.setLetterSpacing(dpToEm(Skin.scaleLineSpacing(letterSpacing.intValue()), (int)getTextSize()));
		}
	}
	
	
	/**
	 * Reverses that conversion: em times text size gives pixels, truncated to an int and turned
	 * into dp by CommonUtil; returns null below API 21.
	 */
	public Double getTextLetterSpacing(){
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			return (double)emToDP(super.getLetterSpacing(), getTextSize());
		}
		
		return null;
	}
	
	/**
	 * Values come from the paint's current typeface and size in pixels; ascent and top are
	 * negative because they are measured upward from the baseline.
	 */
	public LuaTable getFontMetrics(){
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		fontMetricsTable.setTable("ascent", (double)fm.ascent);
		fontMetricsTable.setTable("top", (double)fm.top);
		fontMetricsTable.setTable("descent", (double)fm.descent);
		fontMetricsTable.setTable("bottom", (double)fm.bottom);
		fontMetricsTable.setTable("leading", (double)fm.leading);
		fontMetricsTable.setTable("lineHeight", (double)getLineHeight());
		fontMetricsTable.setTable("fontSize", (double)getTextSize());
		return fontMetricsTable;
	}
	/**
	 * Only the strike-through bit is toggled; all other paint flags are kept.
	 */
	public void setStrikeThrough(boolean strikeThrough){
		if(strikeThrough)
			this.setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else
			this.setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	public boolean getStrikeThrough(){
		if((getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG)
			return true;
		return false;
		
	}
	/**
	 * Divides as float, so a font size of 0 gives Infinity, or NaN when dp is also 0, rather than
	 * an exception.
	 */
	public static float dpToEm(int dp, int fontSize) {
		return ((float)dp/fontSize);
	}
	
    
	public static int emToDP(float em, float fontSize) {
    	return CommonUtil.pxToDp((int)(em * fontSize));
    }
	/**
	 * Every draw republishes text style and font metrics, so the listener sees values that match
	 * the last drawn paint.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateTextStyle();
	}
	private void updateTextStyle() {
		if (stateChangeListener != null) {
			luaTextStyle.setTable(LabelWidget.KEY_LETTER_SPACING, getTextLetterSpacing());
			luaTextStyle.setTable(LabelWidget.KEY_STRIKE_THROUGH, getStrikeThrough());
			stateChangeListener.setProperty(LabelWidget.KEY_TEXT_STYLE, luaTextStyle);
			stateChangeListener.setProperty(LabelWidget.KEY_FONT_METRICS, getFontMetrics());
			
		}
	}
	/**
	 * Keys missing from the table come back as LuaNil.nil and are skipped, as are values that
	 * convert to null. The table replaces luaTextStyle, so updateTextStyle later writes computed
	 * values into the caller's table.
	 */
	public void setTextStyle(LuaTable textStyleTable) {
		luaTextStyle = textStyleTable;
		Object value = null;
		if((value = textStyleTable.getTable(LabelWidget.KEY_LETTER_SPACING))!=LuaNil.nil){
			value = CommonUtil.convertToType(value, CommonUtil.TYPE_NUMBER);
			if(value!=null)
				setLetterSpacing((Double)value);
		}
		if((value = textStyleTable.getTable(LabelWidget.KEY_LINE_SPACING))!=LuaNil.nil){
			value = CommonUtil.convertToType(value, CommonUtil.TYPE_NUMBER);
			if(value!=null)
				setLineSpacing((Double)value);
		}
		if((value = textStyleTable.getTable(LabelWidget.KEY_STRIKE_THROUGH))!=LuaNil.nil){
			value = CommonUtil.convertToType(value, CommonUtil.TYPE_BOOLEAN);
			if(value!=null)
				setStrikeThrough((Boolean)value);
		}
	}
	public boolean isChildOfModelContainer = false;

	public void setChildOfModelContainer(boolean isChildOfModelContainer) {
		this.isChildOfModelContainer = isChildOfModelContainer;
	}

	 /**
	  * With the accessibility config flag on, actions are performed only for labels marked as
	  * children of a model container, and every other label returns false without acting; with the
	  * flag off, all actions go to TextView.
	  */
	 @Override
	  public boolean performAccessibilityAction(int action, Bundle arguments) {
	  	   	  if(!AccessibilityConfig.accessibilityEnabled){
	   	   		 return super.performAccessibilityAction(action, arguments);
	   	   	   }
	   	   	   
	   	   	   if(isChildOfModelContainer) {
	   	   		 return super.performAccessibilityAction(action, arguments);
	   	   	   }
	   
	   	   	   return false;
	  }
	 
    /**
     * Creates the helper on first use and reuses it afterwards; sampling is cut to an int.
     */
    public void setBlurOnWidget(float radius, float sampling) {
        if(blurHelper == null) {
            blurHelper = new BlurHelper();
        }
        blurHelper.applyBlur(this, radius, (int)sampling);
    }
    
    /**
     * Releases and drops the helper, so later layout and draw calls skip the blur.
     */
    public void removeBlurOnWidget() {
        if(blurHelper != null){
            blurHelper.release();
            blurHelper = null;
        }
    }
    
    
    public String getKonyWidgetType() {
        return TAG;
    }
    
    /**
     * Does extra work only when the debug and flex conversion flags are both on: after the normal
     * measure, the label is measured again without constraints to learn its natural size, reports
     * that to the content listener, then keeps the first measurement.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(KonyMain.DEBUG && KonyMain.enableBox2FlexConversion){
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            float lineCount = getLineCount();
            if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
                forceRemeasure = true;
            }
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // measure again without constraints to get the natural content size
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

            int contentHeight = getMeasuredHeight();
            int contentWidth = getMeasuredWidth();
            // For exact-width text on several lines the height is rebuilt line by line. With a
            // limit, the line total is the unconstrained width over the constrained width, rounded
            // up (500 over 200 gives 3). Height 40, line height 30 and 3 lines give 120 - 2 × 10 =
            // 100.
            if(measuredWidth != 0
                    && lineCount > 1
                    && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
                int totalLines = (int)lineCount;
                if(maxLines != Integer.MAX_VALUE)
                    totalLines = (int)Math.ceil((float)getMeasuredWidth()/measuredWidth);
                int heightDiff = (totalLines - 1) * (contentHeight - getLineHeight());
                contentHeight = (getMeasuredHeight() * totalLines - heightDiff);
                contentWidth = measuredWidth;
            }
            if(contentDimensionsListener != null){
                contentDimensionsListener.onDimensionsChanged(contentWidth, contentHeight);
            }
            // The listener gets the natural size, but the view keeps the size from the first pass.
            setMeasuredDimension(measuredWidth, measuredHeight);
            // With an exact width spec, one more normal measure runs so the final state matches
            // the original specs.
            if(forceRemeasure){
                forceRemeasure = false;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * The listener receives dimensions only from the debug branch of onMeasure.
     */
    public void setKonyWidgetContentDimensions(ContentDimensionsListener contentDimensionsListener) {
        this.contentDimensionsListener = contentDimensionsListener;
    }
}
