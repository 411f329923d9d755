/*
 * Implements a label widget driven by a Lua property table, building an Android label view only
 * when it is first needed. The constructors fill the inherited key/value table from positional
 * arguments, a single Lua table, or separate base, skin and extra tables. The first getWidget call
 * runs initWidget, which reads every stored property, applies it to a new KonyLabel and marks the
 * widget loaded. After that, setTable passes each change to onPropertyChanged, and setProperty
 * applies individual keys to the live view. Most setters check loadState, so before loading they
 * only store values; cleanup drops the view and resets that state.
 */
package app.ui.label;

import android.text.Layout;
import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Property values live in the inherited table. The view is built from them later, so the table is
 * the source of truth until loading.
 */
public class LabelWidget extends LuaWidget {

	/**
	 * These keys are also compared by identity (==) in setProperty against an interned key. They
	 * must therefore stay string literals; assigning a runtime-built string to one of these
	 * non-final fields would stop its branch from matching.
	 */
	public static String KEY_CONTENT_ALIGNMENT = "contentAlignment";
	public static String KEY_NUMBER_OF_LINES = "numberOfLines";
	public static String KEY_TEXT_COPYABLE = "textCopyable";
	public static String KEY_MAX_NUMBER_OF_LINES = "maxNumberOfLines";
	public static String KEY_TEXT_TRUNCATE_POSITION = "textTruncatePosition";
	public static String KEY_LINE_SPACING = "lineSpacing";
	public static String KEY_INCLUDE_FONT_PADDING = "includeFontPadding";
	public static String KEY_LETTER_SPACING = "letterSpacing";
	public static String KEY_FONT_METRICS = "fontMetrics";
	public static String KEY_STRIKE_THROUGH = "strikeThrough";
	public static String KEY_TEXT_STYLE = "textStyle";
	public static String KEY_HYPHENATION_FREQUENCY = "hyphenationFrequency";
	public static String KEY_BREAK_STRATEGY = "breakStrategy";

	private String pendingText = null;
	private String cachedText = null;

	/**
	 * Null until initWidget runs, and set back to null by cleanup. Every method that dereferences
	 * it directly therefore needs a loaded widget.
	 */
	private KonyLabel labelWidget = null;

	/**
	 * Set from the table only in initWidget, and only when the key is present.
	 */
	public boolean textCopyable = false;

	/**
	 * Kept so createClone can rebuild a copy from the same positional arguments. It stays null for
	 * the table-based constructors.
	 */
	public Object[] widgetArgs;

	/**
	 * Only stored here and handed on to clones.
	 */
	public Object[] fontColorArgs;

	private String widgetType = "LABEL";

	/**
	 * Mirrors the KEY_ENABLED table entry whenever setEnabled runs.
	 */
	public boolean enabled;
	
	/**
	 * Given to the view at the end of initWidget, or at once by setChildOfModelContainer if the
	 * view already exists.
	 */
	public boolean childOfModelContainer = false;

	/**
	 * Copies the list and map into new collections, so adding or removing entries on the copy
	 * leaves the source's containers untouched. The contained values are shared, not copied.
	 */
	public LabelWidget(LabelWidget wid) {
		list = new Vector<Object>(wid.list);
		map = new Hashtable<Object, Object>(wid.map);
		widgetTag = wid.widgetTag;
	}

	/**
	 * Creates the label from positional Lua arguments.
	 */
	public LabelWidget(Object[] args) {
		// id, skin, text, visible, weight, hExpand, vExpand, alignment, optional tag
		super(0, 9, 1.0f, false);
		// Arguments are expected in the order id, skin, text, visible, weight, hExpand, vExpand,
		// alignment, with an optional tag. At least eight elements are required because indexes 0
		// to 7 are read unconditionally.
		widgetArgs = args;

		// The id is stored even when it is nil. Every other slot is stored only when it is neither
		// null nor LuaNil.nil, so omitted arguments leave their keys unset.
		super.setTable(KEY_ID, args[0]);
		if (args[1] != null && args[1] != LuaNil.nil) {
			super.setTable(KEY_UNFOCUS_SKIN, args[1]);
		}
		if (args[2] != null && args[2] != LuaNil.nil) {
			super.setTable(KEY_TEXT, args[2]);
		}
		if (args[3] != null && args[3] != LuaNil.nil) {
			super.setTable(KEY_VISIBLE, args[3]);
		}
		if (args[4] != null && args[4] != LuaNil.nil) {
			super.setTable(KEY_WEIGHT, args[4]);
		}
		if (args[5] != null && args[5] != LuaNil.nil) {
			super.setTable(KEY_HEXPAND, args[5]);
		}
		if (args[6] != null && args[6] != LuaNil.nil) {
			super.setTable(KEY_VEXPAND, args[6]);
		}
		if (args[7] != null && args[7] != LuaNil.nil) {
			super.setTable(KEY_ALIGNMENT, args[7]);
		}
		// The tag is optional; an eight-element array stops here without touching index 8.
		if (args.length > 8) {
			if (args[8] != null && args[8] != LuaNil.nil) {
				super.setTable(KEY_TAG, args[8]);
			}
		}
	}

	/**
	 * Creates the label from a Lua table.
	 */
	public LabelWidget(LuaTable table) {
		super(table, KonyWidget.defaultWidgetType());
	}

	public LabelWidget(LuaTable base_table, LuaTable skin_table, LuaTable extra_table) {
		// Presizes the table with the combined entry count of the three tables, counting a null
		// table as 0. For example, sizes 5, 3 and 2 give 10. base_table itself must not be null,
		// because it is read unconditionally just below.
		super(0,
				(base_table != null ? base_table.map.size() : 0)
						+ (skin_table != null ? skin_table.map.size() : 0)
						+ (extra_table != null ? extra_table.map.size() : 0),
				1.0f, true);
		baseTable = base_table;
		skinTable = skin_table;
		extraTable = extra_table;
		Object obj = null;
		super.setTable(KEY_ID, base_table.getTable(KEY_ID));
		// includeFontPadding defaults to true. The lookup on base_table further down replaces this
		// only when the key is present there.
		super.setTable(KEY_INCLUDE_FONT_PADDING, true);
		// The explicit copies below run after init. For every key they set, their values win over
		// anything stored earlier.
		super.init(base_table, skin_table, extra_table);

		if ((obj = base_table.getTable(KEY_UNFOCUS_SKIN)) != LuaNil.nil) {
			super.setTable(KEY_UNFOCUS_SKIN, obj);
		}
		if ((obj = base_table.getTable(KEY_FOCUS_SKIN)) != LuaNil.nil) {
			super.setTable(KEY_FOCUS_SKIN, obj);
		}
		if ((obj = base_table.getTable(KEY_MAX_NUMBER_OF_LINES)) != LuaNil.nil) {
			super.setTable(KEY_MAX_NUMBER_OF_LINES, obj);
		}
		if ((obj = base_table.getTable(KEY_TEXT_TRUNCATE_POSITION)) != LuaNil.nil) {
			super.setTable(KEY_TEXT_TRUNCATE_POSITION, obj);
		}
		if ((obj = base_table.getTable(KEY_INCLUDE_FONT_PADDING)) != LuaNil.nil) {
			super.setTable(KEY_INCLUDE_FONT_PADDING, obj);
		}
		if ((obj = base_table.getTable("highlightOnParentFocus")) != LuaNil.nil) {
			super.setTable("highlightOnParentFocus", obj);
		}
		if ((obj = base_table.getTable(KEY_TEXT)) != LuaNil.nil) {
			super.setTable(KEY_TEXT, obj);
		}
		if((obj = base_table.getTable(KEY_ACCESSIBILITY)) != LuaNil.nil) {
			super.setTable(KEY_ACCESSIBILITY, obj);
		}
		// A missing visible key is stored as true, so initWidget and setProperty always find a
		// Boolean here for this constructor.
		if ((obj = base_table.getTable(KEY_VISIBLE)) != LuaNil.nil) {
			super.setTable(KEY_VISIBLE, obj);
		} else {
			super.setTable(KEY_VISIBLE, true);
		}
		if ((obj = base_table.getTable(KEY_LINE_SPACING)) != LuaNil.nil) {
			super.setTable(KEY_LINE_SPACING, obj);
		}
		if ((obj = base_table.getTable(KEY_TEXT_STYLE)) != LuaNil.nil) {
			super.setTable(KEY_TEXT_STYLE, obj);
		}
		if ((obj = base_table.getTable("clipView")) != LuaNil.nil) {
			super.setTable("clipView", obj);
		}
		if ((obj = base_table.getTable("shadowDepth")) != LuaNil.nil) {
			super.setTable("shadowDepth", obj);
		}
		if ((obj = base_table.getTable("shadowType")) != LuaNil.nil) {
			super.setTable("shadowType", obj);
		}
		if ((obj = base_table.getTable("blur")) != LuaNil.nil) {
			super.setTable("blur", obj);
		}
		if ((obj = base_table.getTable(KEY_HYPHENATION_FREQUENCY)) != LuaNil.nil) {
			super.setTable(KEY_HYPHENATION_FREQUENCY, obj);
		}
		if((obj=base_table.getTable(KEY_BREAK_STRATEGY))!=LuaNil.nil){
			super.setTable(KEY_BREAK_STRATEGY,obj);
		}
		if ((obj = base_table.getTable(KEY_ENABLED)) != LuaNil.nil) {
			super.setTable(KEY_ENABLED, obj);
		}
		// If we have a skin table copy its properties down
		if (skin_table != null) {
			// Layout keys such as alignment, padding, margins and expand flags are taken only from
			// the skin table here, not from base_table.
			if ((obj = skin_table.getTable(KEY_ALIGNMENT)) != LuaNil.nil) {
				super.setTable(KEY_ALIGNMENT, obj);
			}
			if ((obj = skin_table.getTable(KEY_CONTENT_ALIGNMENT)) != LuaNil.nil) {
				super.setTable(KEY_CONTENT_ALIGNMENT, obj);
			}
			if ((obj = skin_table.getTable(KEY_WEIGHT)) != LuaNil.nil) {
				super.setTable(KEY_WEIGHT, obj);
			}
			if ((obj = skin_table.getTable(KEY_PADDING)) != LuaNil.nil) {
				super.setTable(KEY_PADDING, obj);
			}
			if ((obj = skin_table.getTable(KEY_MARGINS)) != LuaNil.nil) {
				super.setTable(KEY_MARGINS, obj);
			}
			if ((obj = skin_table.getTable(KEY_INSET)) != LuaNil.nil) {
				super.setTable(KEY_INSET, obj);
			}
			if ((obj = skin_table.getTable(KEY_VERTICAL_ALIGN)) != LuaNil.nil) {
				super.setTable(KEY_VERTICAL_ALIGN, obj);
			}
			if ((obj = skin_table.getTable(KEY_HEXPAND)) != LuaNil.nil) {
				super.setTable(KEY_HEXPAND, obj);
			}
			if ((obj = skin_table.getTable(KEY_VEXPAND)) != LuaNil.nil) {
				super.setTable(KEY_VEXPAND, obj);
			}
		}

		// If we have an extra table copy its properties down
		if (extra_table != null) {
			// When an extra table is supplied without textCopyable, the key is stored as false.
			// When extra_table is null, the key is left unset.
			if ((obj = extra_table.getTable(KEY_SHADOW_ENABLED)) != LuaNil.nil) {
				super.setTable(KEY_SHADOW_ENABLED, obj);
			}
			if ((obj = extra_table.getTable(KEY_TEXT_COPYABLE)) != LuaNil.nil) {
				super.setTable(KEY_TEXT_COPYABLE, obj);
			}else{
				super.setTable(KEY_TEXT_COPYABLE, false);
			}
		}
	}

	/**
	 * Builds the view and applies stored properties in a fixed order. loadState becomes
	 * STATE_LOADED partway through, before enabled and textCopyable, because those setters only
	 * reach the view once loaded.
	 */
	private void initWidget() {
		// Both fields point at the same view, so inherited code working through konyWidget acts on
		// this label.
		labelWidget = konyWidget = new KonyLabel(KonyMain.getActContext());
		Object obj = null;

		Skin skin = getUnfocusSkin();
		if (skin != null) {
			labelWidget.setOffFocusSkin(skin);
		}

		// When a focus-skin table is present, the parsed focus skin is wrapped. It is applied if
		// the wrapped skin matches that table or the parsed skin is non-null. Otherwise the plain
		// focus-skin value is parsed and applied only if parsing succeeds.
		if ((obj = super.getTable(KEY_FOCUS_SKIN_MAP)) instanceof LuaTable) {
			Skin focusSkin = SkinUtils.parseSkin(super.getTable(KEY_FOCUS_SKIN));
			Skin wrappedSkin = wrapSkin(focusSkin);
			if (SkinUtils.matchesSkinTable(wrappedSkin, (LuaTable) obj) || focusSkin != null) {
				labelWidget.setOnFocusSkin(wrappedSkin);
			}

		} else if ((obj = super.getTable(KEY_FOCUS_SKIN)) != LuaNil.nil) {
			Skin focusSkin = SkinUtils.parseSkin(obj);
			if (focusSkin != null) {
				labelWidget.setOnFocusSkin(focusSkin);
			}
		}

		if ((obj = super.getTable("highlightOnParentFocus")) != LuaNil.nil) {
			// The stored value must be a Boolean; any other type fails the cast.
			labelWidget.setHighLightOnParentState(((Boolean) obj).booleanValue());

		}

		String labelText = null;
		boolean visibility = true;
		if ((obj = super.getTable(KEY_TEXT)) != LuaNil.nil) {
			// Ensure the text is a string
			if (obj instanceof String) {
				labelText = (String) obj;
			} else {
				// Non-string text is shown in its string form; for example, a Lua number 5 stored
				// as the Double 5.0 becomes "5.0".
				labelText = obj.toString();
			}
			labelWidget.setLabelText(labelText);
		}

		// Handle visibility
		if ((obj = super.getTable(KEY_VISIBLE)) != LuaNil.nil) {
			visibility = (Boolean) obj;
		}

		// Non-empty visible text is forced to VISIBLE. Anything else is left to computeVisibility,
		// which for container type 0 with empty text gives GONE.
		if (labelText != null && !labelText.equals("") && visibility) {
			labelWidget.setWidgetVisibility(containerType, View.VISIBLE);
		} else {
			labelWidget.setWidgetVisibility(containerType, computeVisibility(visibility));
		}

		// handle the expand properties
		if (supportsExpand()) {
			if ((obj = super.getTable(KEY_WEIGHT)) != LuaNil.nil) {
				// The weight is truncated by intValue, so a weight of 0.5 counts as zero and
				// hExpand is not applied. vExpand below has no weight or supportsExpand condition.
				if (((Double) obj).intValue() != 0) {
					if ((obj = super.getTable(KEY_HEXPAND)) != LuaNil.nil) {
						if ((Boolean) obj) {
							labelWidget.setHExpand(true);
						}
					}
				}
			}
		}
		if ((obj = super.getTable(KEY_VEXPAND)) != LuaNil.nil) {
			if ((Boolean) obj) {
				labelWidget.setVExpand(true);
			}
		}

		// Handle widget alignment; codes 1-9 run from top-left to bottom-right
		if ((obj = super.getTable(KEY_ALIGNMENT)) != LuaNil.nil) {
			// Codes are truncated to int, and any value outside 1 to 9 (for example 0 or 12)
			// centres the label.
			switch (((Double) obj).intValue()) {
			case 1:
				labelWidget.setAlign(Gravity.LEFT | Gravity.TOP);
				break;
			case 2:
				labelWidget.setAlign(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				break;
			case 3:
				labelWidget.setAlign(Gravity.RIGHT | Gravity.TOP);
				break;
			case 4:
				labelWidget.setAlign(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				break;
			case 5:
				labelWidget.setAlign(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				break;
			case 6:
				labelWidget.setAlign(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				break;
			case 7:
				labelWidget.setAlign(Gravity.LEFT | Gravity.BOTTOM);
				break;
			case 8:
				labelWidget.setAlign(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				break;
			case 9:
				labelWidget.setAlign(Gravity.RIGHT | Gravity.BOTTOM);
				break;
			default:
				labelWidget.setAlign(Gravity.CENTER);
			}
		}

		// Handle margin
		if ((obj = super.getTable(KEY_MARGINS)) != LuaNil.nil) {
			// Margins and padding are converted with the parent passed in, so they are recomputed
			// in handleOrientationChange.
			labelWidget.setMargins(toMargins(obj, parent));
		}

		// Handle padding
		if ((obj = super.getTable(KEY_PADDING)) != LuaNil.nil) {
			labelWidget.setPadding(toPadding(obj, parent));
		}

		// Handle the content alignment
		if ((obj = super.getTable(KEY_CONTENT_ALIGNMENT)) != LuaNil.nil) {
			// The stored code first goes through mapContentAlignment. The switch then uses the
			// same 1 to 9 mapping as widget alignment, with CENTER for anything else.
			switch (mapContentAlignment(((Double) obj).intValue())) {
			case 1:
				labelWidget.setContentAlign(Gravity.LEFT | Gravity.TOP);
				break;
			case 2:
				labelWidget.setContentAlign(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				break;
			case 3:
				labelWidget.setContentAlign(Gravity.RIGHT | Gravity.TOP);
				break;
			case 4:
				labelWidget.setContentAlign(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				break;
			case 5:
				labelWidget.setContentAlign(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				break;
			case 6:
				labelWidget.setContentAlign(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				break;
			case 7:
				labelWidget.setContentAlign(Gravity.LEFT | Gravity.BOTTOM);
				break;
			case 8:
				labelWidget.setContentAlign(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				break;
			case 9:
				labelWidget.setContentAlign(Gravity.RIGHT | Gravity.BOTTOM);
				break;
			default:
				labelWidget.setContentAlign(Gravity.CENTER);
			}
		}

		// Handle accessibility
		if ((obj = super.getTable(KEY_ACCESSIBILITY)) != LuaNil.nil && obj instanceof LuaTable) {
			Object value = ((LuaTable) obj).getTable(KEY_ACCESSIBILITY_MODE);
			// The mode passed on is 0 when accessibility mode is true, 1 when false, and -1 when
			// the key is absent. The hint is built from the table plus the current text, which is
			// null if no text is stored.
			int accessibility_mode = -1;
			if (value != LuaNil.nil) {
				if ((Boolean) value)
					accessibility_mode = 0x00000000;
				else
					accessibility_mode = 0x00000001;
			}
			labelWidget.setAccessibilityHint(buildAccessibilityHint((LuaTable) obj, labelText), accessibility_mode);
		}

		if ((obj = super.getTable(KEY_MAX_NUMBER_OF_LINES)) != LuaNil.nil) {
			// maxNumberOfLines drives truncation, and the truncate position defaults to
			// TEXT_TRUNCATE_NONE when unset. A truncate position with no maxNumberOfLines has no
			// effect.
			Double maxline = (Double) CommonUtil.convertValue(obj, CommonUtil.TYPE_NUMBER);
			Double truncatePos = Double.valueOf(KonyLabel.TEXT_TRUNCATE_NONE);
			if ((obj = super.getTable(KEY_TEXT_TRUNCATE_POSITION)) != LuaNil.nil) {
				truncatePos = (Double) CommonUtil.convertValue(obj, CommonUtil.TYPE_NUMBER);
			}
			labelWidget.setMaxNumLinesNTruncationMode(maxline, truncatePos);
		}
		
		if((obj=super.getTable(KEY_LINE_SPACING))!=LuaNil.nil){
			// convertValue's result is cast straight to Double, so it must yield a number for a
			// stored lineSpacing.
			Double lineSpacing=(Double)CommonUtil.convertValue(obj, CommonUtil.TYPE_NUMBER);
			labelWidget.setLineSpacing(lineSpacing);
		}
		
		if((obj=super.getTable(KEY_INCLUDE_FONT_PADDING))!=LuaNil.nil){
			labelWidget.setIncludeFontPadding(((Boolean)obj));
		}
		
		if ((obj = super.getTable(KEY_TEXT_STYLE)) != LuaNil.nil) {
			if (obj instanceof LuaTable) {
				labelWidget.setTextStyle((LuaTable) obj);
			}
		}

		// Handle the Hyphenation Frequency
		if ((obj = super.getTable(KEY_HYPHENATION_FREQUENCY)) != LuaNil.nil) {
			// Hyphenation and break strategy are mapped from numeric codes by the helpers below.
			applyHyphenation(obj);
		}
		if((obj=super.getTable(KEY_BREAK_STRATEGY))!=LuaNil.nil){
			applyBreakStrategy(obj);
		}

		// Must come before setEnabled and setWeight below, since both push their values to the
		// view only when the state is STATE_LOADED.
		loadState = STATE_LOADED;

		if ((obj = super.getTable(KEY_ENABLED)) != LuaNil.nil) {
			setEnabled((Boolean) obj);
		}

		// Applied after the enabled state, so a label created disabled does not become selectable.
		if((obj = super.getTable(KEY_TEXT_COPYABLE)) != LuaNil.nil) {
			textCopyable = (Boolean)obj;
			// Only true is pushed to the view; false leaves the view's own default in place.
			if(textCopyable) {
				labelWidget.setCopyLablewidgetText(textCopyable);
			}
		}

		// weightSet is true only if setWeight was called earlier. Calling it again now applies the
		// stored weight to the view, since the widget is loaded.
		if (weightSet) {
			setWeight();
		}

		labelWidget.setStateChangeListener(this);
		labelWidget.setChildOfModelContainer(childOfModelContainer);

		finishInit();
		
		if(KonyMain.enableViewID){
			setViewId(labelWidget);
		}
		
		if(KonyMain.DEBUG&&KonyMain.enableBox2FlexConversion){
			labelWidget.setKonyWidgetContentDimensions(contentDimensions);
		}
		
	}

	/**
	 * Returns the view for this label, creating it on first use
	 */
	public View getWidget() {
		// Returns the cached view on every call after the first, so the remaining steps run once
		// per built view.
		if (widgetView != null) {
			return widgetView;
		}

		if (loadState == STATE_NOT_LOADED) {
			initWidget();
		}
		// In the skin-layout path, the label itself becomes the returned view. Padding held in
		// pixels needs an applySkin before the layout update. In the other path, the view object
		// is taken from the label after applyLayout.
		if(usesSkinLayout()) {		
			if(konyWidget.isPaddingInPixels()) {
				labelWidget.applySkin();
			}
			widgetView = labelWidget;
			updateLayout();
			onWidgetCreated();
		} else {
			labelWidget.applyLayout();
			widgetView = labelWidget.getViewObject();

		}
		return widgetView;
	}

	/**
	 * Set the field to be focused
	 */
	public void setFocus() {
		if (loadState == STATE_LOADED) {
			// In touch mode, requestFocus only succeeds on a view that is focusable in touch mode.
			// The flag is raised just for the request and lowered again, so later taps do not move
			// focus to the label.
			labelWidget.setFocusableInTouchMode(true);
			labelWidget.requestFocus();
			labelWidget.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Stores the font color arguments
	 */
	public void setFontColor(Object[] fontColors) {
		fontColorArgs = fontColors;
	}

	/**
	 * Set the visibility of this label by modifying property map
	 * 
	 * @param visibility
	 */
	public void setVisibility(boolean visibility) {
		// The flag is stored first, so a later initWidget or text change uses it even when the
		// view is not loaded yet.
		super.setTable(KEY_VISIBLE, visibility);
		if (loadState == STATE_LOADED) {

			Object obj = super.getTable(KEY_TEXT);
			if (obj != null && obj != LuaNil.nil && !obj.equals("")) {
				labelWidget.setWidgetVisibility(containerType, computeVisibility(visibility));
			} else {
				labelWidget.setWidgetVisibility(containerType, computeVisibility(visibility));
			}
		}
	}

	/**
	 * Set a property value.
	 */
	@Override
	public void setTable(Object key, Object value) {

		if (key.equals(KEY_TEXT_COPYABLE)) {
			// textCopyable is always stored as a Boolean; when toBoolean returns null the key is
			// stored as true. The value re-read from the table is what reaches onPropertyChanged.
			Boolean retObj = CommonUtil.toBoolean(value);
			if (retObj != null) {
				super.setTable(KEY_TEXT_COPYABLE, retObj);
			} else {
				super.setTable(KEY_TEXT_COPYABLE, true);
			}
		} else {
			super.setTable(key, value);
		}
		// Before loading, values are only stored; initWidget reads them from the table when the
		// view is first built. Once loaded, the value as stored is applied, so textCopyable arrives
		// as a Boolean.
		if (loadState == STATE_LOADED) {
			onPropertyChanged(key, super.getTable(key));
		}
	}

	/**
	 * Applies a changed property to the loaded label
	 */
	@Override
	public void setProperty(Object key, Object value) {

		// Does nothing before loading; initWidget picks values up from the table instead.
		if (loadState == STATE_NOT_LOADED) {
			return;
		}

		// Interning makes the == comparisons below match any equal key string, including one built
		// at runtime, against the literal key constants.
		String keyVal = ((String) key).intern();
		if (keyVal == KEY_VISIBLE) {

			// A null or nil visibility value is ignored and the view keeps its current state.
			if (value != null && value != LuaNil.nil) {
				boolean modifyVisibility = ((Boolean) value).booleanValue();
				labelWidget.setWidgetVisibility(containerType, computeVisibility(modifyVisibility));
			}

		} else if (keyVal == KEY_TEXT) {
			// Null or nil text clears the label to the empty string rather than leaving the old
			// text.
			if (value != null && value != LuaNil.nil) {
				labelWidget.setLabelText(value.toString());
			} else {
				labelWidget.setLabelText("");
			}

			// If KEY_VISIBLE was never stored, this defaults to true, as in initWidget.
			boolean visibility = true;
			Object obj = null;
			if ((obj = super.getTable(KEY_VISIBLE)) != LuaNil.nil) {
				visibility = (Boolean) obj;
			}

			if (value != null && value != LuaNil.nil && !value.equals("")) {
				labelWidget.setWidgetVisibility(containerType, computeVisibility(visibility));
			} else {
				labelWidget.setWidgetVisibility(containerType, computeVisibility(visibility));
			}

		} else if (keyVal == KEY_UNFOCUS_SKIN) {

			// A value that fails to parse leaves the current unfocus skin unchanged, while nil
			// clears it.
			if (value != null && value != LuaNil.nil) {
				Skin unfocusSkin = SkinUtils.parseSkin(value);
				if (unfocusSkin != null) {
					setUnfocusSkin(unfocusSkin);
				}
			} else {
				setUnfocusSkin(null);
			}

		} else if (keyVal == KEY_FOCUS_SKIN) {

			if (value != null && value != LuaNil.nil) {
				Skin focusSkin = SkinUtils.parseSkin(value);
				// Unlike the unfocus skin, a focus skin that parses to null is still passed on and
				// applied.
				setFocusSkin(focusSkin);
			} else {
				setFocusSkin(null);
			}

		} else if (keyVal == KEY_MARGINS && value != LuaNil.nil) {
			labelWidget.setMargins(toMargins(value, parent));
			labelWidget.refreshLayout();
		} else if (keyVal == KEY_PADDING && value != LuaNil.nil) {
			labelWidget.setPadding(toPadding(value, parent));
			// With the skin layout and padding not in pixels, the view recomputes its padding
			// itself. Every other case only triggers a layout refresh.
			if (usesSkinLayout() && !konyWidget.isPaddingInPixels()) {
				labelWidget.determinePadding();
			} else {
				labelWidget.refreshLayout();
			}
		} else if (keyVal == KEY_CONTENT_ALIGNMENT && value != LuaNil.nil) {
			switch (mapContentAlignment(((Double) value).intValue())) {
			case 1:
				labelWidget.setContentAlign(Gravity.LEFT | Gravity.TOP);
				break;
			case 2:
				labelWidget.setContentAlign(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				break;
			case 3:
				labelWidget.setContentAlign(Gravity.RIGHT | Gravity.TOP);
				break;
			case 4:
				labelWidget.setContentAlign(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				break;
			case 5:
				labelWidget.setContentAlign(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				break;
			case 6:
				labelWidget.setContentAlign(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				break;
			case 7:
				labelWidget.setContentAlign(Gravity.LEFT | Gravity.BOTTOM);
				break;
			case 8:
				labelWidget.setContentAlign(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				break;
			case 9:
				labelWidget.setContentAlign(Gravity.RIGHT | Gravity.BOTTOM);
				break;
			default:
				labelWidget.setContentAlign(Gravity.CENTER);
			}
		} else if (keyVal == KEY_ACCESSIBILITY) {
			// The mode values match initWidget: 0, 1, or -1 when absent. The hint uses the text
			// currently shown in the view. A nil value clears the hint, and any other non-table
			// value is ignored.
			if (value != null && value instanceof LuaTable) {
				Object obj = ((LuaTable) value).getTable(KEY_ACCESSIBILITY_MODE);
				int accessibility_mode = -1;
				if (obj != LuaNil.nil) {
					if ((Boolean) obj)
						accessibility_mode = 0x00000000;
					else
						accessibility_mode = 0x00000001;
				}
				labelWidget.setAccessibilityHint(buildAccessibilityHint((LuaTable) value, labelWidget.getText().toString()), accessibility_mode);
			} else if (value == null || value == LuaNil.nil) {
				labelWidget.setAccessibilityHint("", -1);
			}
		} else if (keyVal == KEY_TEXT_COPYABLE) {
			if (value != null && value != LuaNil.nil) {
				labelWidget.setCopyLablewidgetText((Boolean) value);
			}
		} else if (keyVal == "highlightOnParentFocus") {
			// A nil value turns highlighting off. The skin is reapplied in both cases so the view
			// reflects the change.
			if (value != null && value != LuaNil.nil) {
				labelWidget.setHighLightOnParentState(((Boolean) value).booleanValue());
			} else {
				labelWidget.setHighLightOnParentState(false);
			}
			labelWidget.applySkin();

		}else if ((keyVal == KEY_MAX_NUMBER_OF_LINES)) {
		  // A new line limit is paired with the stored truncate position, or TEXT_TRUNCATE_NONE
		  // when none is stored.
		  Double maxline = (Double) CommonUtil.convertValue(value, CommonUtil.TYPE_NUMBER);
		  Double truncatePos = Double.valueOf(KonyLabel.TEXT_TRUNCATE_NONE);
		  Object obj = null;
		  if ((obj = super.getTable(KEY_TEXT_TRUNCATE_POSITION)) != LuaNil.nil) {
			 truncatePos = (Double) CommonUtil.convertValue(obj, CommonUtil.TYPE_NUMBER);
		  }
		  labelWidget.setMaxNumLinesNTruncationMode(maxline, truncatePos);
		}else if ((keyVal == KEY_TEXT_TRUNCATE_POSITION)) {
		  Object obj = null;
		  // A truncate position takes effect only when a line limit is already stored; otherwise
		  // it stays in the table until maxNumberOfLines is set.
		  if ((obj = super.getTable(KEY_MAX_NUMBER_OF_LINES)) != LuaNil.nil) {
			 Double maxline = (Double) CommonUtil.convertValue(obj, CommonUtil.TYPE_NUMBER);
			 Double truncatePos = (Double) CommonUtil.convertValue(value, CommonUtil.TYPE_NUMBER);
			 labelWidget.setMaxNumLinesNTruncationMode(maxline, truncatePos);
		  }
		}
		else if((keyVal==KEY_LINE_SPACING)){
			Double lineSpacing=(Double)CommonUtil.convertValue(value, CommonUtil.TYPE_NUMBER);			
			labelWidget.setLineSpacing(lineSpacing);
		}
		else if((keyVal==KEY_INCLUDE_FONT_PADDING)){
			Object obj = null;
			// Applies the value held in the table, not the value argument, and skips the call when
			// the table holds nil.
			if ((obj = super.getTable(KEY_INCLUDE_FONT_PADDING)) != LuaNil.nil) {
				labelWidget.setIncludeFontPadding((Boolean)obj);
			}			
		}
		else if ((keyVal == KEY_TEXT_STYLE)) {
			if ((value != LuaNil.nil) && value instanceof LuaTable) {
				labelWidget.setTextStyle((LuaTable) value);
			}
		} else if (keyVal == KEY_HYPHENATION_FREQUENCY){
			applyHyphenation(value);
		} else if(keyVal==KEY_BREAK_STRATEGY){
			applyBreakStrategy(value);
		}else {
			// Keys this class does not handle are delegated to the superclass with the interned
			// key.
			super.setProperty(keyVal, value);
		}
	}

	private void applyHyphenation(Object value) {
		// Code 0 maps to NONE, 1 to NORMAL and 2 to FULL. Values are truncated, so 2.7 gives FULL.
		// Any other code, or a value that does not convert to a number, gives NORMAL.
		Object retVal = CommonUtil.convertValue(value, CommonUtil.TYPE_NUMBER);
		if (retVal != null) {
			switch (((Double)retVal).intValue()) {
			case 0:
				labelWidget.setTextHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
				break;
			case 1:
				labelWidget.setTextHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
				break;
			case 2:
				labelWidget.setTextHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
				break;
			default:
				labelWidget.setTextHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
				break;
			}
		} else {
			labelWidget.setTextHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
		}
	}

	private void applyBreakStrategy(Object value) {
		// Code 0 maps to SIMPLE, 1 to HIGH_QUALITY and 2 to BALANCED. Other codes, or a value that
		// does not convert to a number, fall back to HIGH_QUALITY.
		Object retVal=CommonUtil.convertValue(value, CommonUtil.TYPE_NUMBER);
		if(retVal!=null){
			switch(((Double)retVal).intValue()){
				case 0:
					labelWidget.setTextBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
					break;
				case 1:
					labelWidget.setTextBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
					break;
				case 2:
					labelWidget.setTextBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
					break;
				default:
					labelWidget.setTextBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
			}
		}else{
			labelWidget.setTextBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
		}
	}

	/**
	 * Needs a built view. The only caller shown, setProperty, runs after its own loaded check.
	 */
	public void setFocusSkin(Skin skin) {
		labelWidget.setOnFocusSkin(skin);
		labelWidget.applySkin();
	}

	@Override
	public String toString() {
		return "LuaLabel: " + getTable(KEY_ID);
	}

	public LuaWidget createClone() {
		LabelWidget retVal = null;
		// A true deep-copy flag copies the whole widget. Otherwise the clone is rebuilt from the
		// original positional arguments when they exist, or from the copy constructor, and then
		// takes this widget's state.
		if (super.getTable(KEY_DEEP_COPY) != LuaNil.nil && (Boolean) super.getTable(KEY_DEEP_COPY)) {
			retVal = (LabelWidget) deepCopy(this);
			applyCopyFlags(retVal);

		} else {
			if (widgetArgs != null) {
				retVal = new LabelWidget(widgetArgs);
			} else {
				retVal = new LabelWidget(this);
			}
			retVal.copyStateFrom(this);

		}
		retVal.initCloneState();
		retVal.setFontColor(fontColorArgs);

		// Visibility is copied through setVisibility so the flag is stored in the clone's table.
		Object obj = super.getTable(KEY_VISIBLE);
		if (obj != LuaNil.nil && obj != null) {
			retVal.setVisibility(((Boolean) obj).booleanValue());
		}

		if (!skipTableCopy) {
			// When cloning is enabled, the clone is reinitialized and its padding entry is
			// replaced with the result of copyValue.
			if (isCloneEnabled()) {
				retVal.reinitialize();
				if ((obj = retVal.getTable(KEY_PADDING)) != LuaNil.nil) {
					retVal.setTable(KEY_PADDING, copyValue(obj));
				}
			}

		}

		return retVal;
	}

	public LuaWidget getParent() {
		return parent;
	}

	public void setWeight() {
		// The flag is set even before loading, so initWidget calls this again once the view
		// exists.
		weightSet = true;
		if (loadState == STATE_LOADED) {
			Object obj = null;
			if ((obj = super.getTable(KEY_WEIGHT)) != LuaNil.nil) {
				float weight = ((Double) obj).floatValue();
				// Weights are divided by 100 before reaching the view, so 50 becomes 0.5. Zero and
				// negative weights are not passed on.
				if (weight > 0) {
					labelWidget.setWeight(weight / 100);
				}
			}
		}
	}

	@Override
	public void cleanup() {
		// The line-count entry is cleared before the superclass cleanup runs.
		super.setTable(KEY_NUMBER_OF_LINES, LuaNil.nil);
		super.cleanup();
		if (labelWidget != null) {
			labelWidget.cleanup();
		}

		// Resetting the state makes the next getWidget, if no cached view remains, build a fresh
		// label through initWidget.
		labelWidget = null;
		loadState = STATE_NOT_LOADED;
	}

	public int getWidth() {
		return 0;
	}

	public void setEnabled(boolean enabled) {
		// The field and the table entry are always updated; the view is changed only when it is
		// loaded.
		this.enabled = enabled;
		super.setTable(KEY_ENABLED, enabled);
		if (loadState == STATE_LOADED) {
			labelWidget.setViewEnabled(enabled);
		}
	}

	/**
	 * Apply the unfocus skin to the widget
	 * 
	 * @param skin
	 */
	public void setUnfocusSkin(Skin skin) {
		// Requires a built view. Nothing in initWidget calls this; it sets the off-focus skin
		// directly.
		labelWidget.setOffFocusSkin(skin);
		labelWidget.applySkin();
	}

	public LuaWidget getChildWidget(String childId) {
		// A label has no children; callers must handle null here and from getChildWidgets rather
		// than an empty list.
		return null;
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	public Hashtable getProperties() {
		// Lists only text and skin with their type names; the other supported keys are not
		// reported here.
		Hashtable propertyTable = new Hashtable();

		propertyTable.put(KEY_TEXT, "string");
		propertyTable.put(KEY_UNFOCUS_SKIN, "table");

		return propertyTable;
	}

	public Object getProperty(String property) {
		return super.getTable(property);
	}

	public String getID() {
		return super.getTable(KEY_ID).toString();
	}

	public String getType() {
		return "Label";
	}

	public void handleOrientationChange(int currentOrientationMode) {
		// Before loading there is no view, and initWidget will convert padding and margins with
		// the parent at that point.
		if (loadState == STATE_NOT_LOADED) {
			return;
		}
		Object obj;
		if ((obj = super.getTable(KEY_PADDING)) != null && obj != LuaNil.nil) {
			labelWidget.setPadding(toPadding(obj, parent));
		}

		if ((obj = super.getTable(KEY_MARGINS)) != null && obj != LuaNil.nil) {
			labelWidget.setMargins(toMargins(obj, parent));

		}
		labelWidget.handleOrientationChange();

	}

	public void setWidth(int width) {
		if (loadState == STATE_LOADED) {
			// Expansion is switched off first, so the fixed width is not overridden by horizontal
			// expansion.
			labelWidget.setHExpand(false);
			labelWidget.setWidth(width);
			labelWidget.refreshLayout();

		}
	}

	public void setHeight(int height) {
		if (loadState == STATE_LOADED) {
			// Vertical expansion is switched off so the fixed height holds.
			labelWidget.setVExpand(false);
			labelWidget.setHeight(height);
			labelWidget.refreshLayout();
		}
	}

	private String getLabelText() {
		Object obj = null;
		String labelText = null;
		// Returns null when no text is stored, otherwise the stored value in string form.
		if ((obj = super.getTable(KEY_TEXT)) != LuaNil.nil) {
			// Ensure the text is a string
			if (obj instanceof String) {
				labelText = (String) obj;
			} else {
				labelText = obj.toString();
			}

		}

		return labelText;
	}

	/**
	 * Compute the visibility of the label based on the container type, weight
	 * and label text
	 * 
	 * @param visibility
	 * @return the view visibility
	 */
	public int computeVisibility(boolean visibility) {
		int computedVisibility = View.VISIBLE;
		String labelText = getLabelText();

		// With the skin layout, empty or missing text follows the visible flag directly. For
		// example, visible true gives VISIBLE even though nothing is shown.
		if (usesSkinLayout() && (labelText == null || labelText.equals(""))) {
			return visibility ? View.VISIBLE : View.GONE;
		}

		// Container types -1 and 1 keep the label's space (INVISIBLE) when a weight was set and
		// the label is hidden or empty; without a weight they use GONE. Type 0 always uses GONE in
		// those cases. Any other container type returns VISIBLE.
		switch (containerType) {

		case -1:
		case 1:

			if (weightSet) {
				if (visibility) {
					if (labelText != null && !labelText.equals("")) {
						computedVisibility = View.VISIBLE;
					} else {
						// Example: container type 1, weight set, text "" and visible true give
						// INVISIBLE.
						computedVisibility = View.INVISIBLE;
					}
				} else {
					computedVisibility = View.INVISIBLE;
				}
			} else {
				if (visibility) {
					if (labelText != null && !labelText.equals("")) {
						computedVisibility = View.VISIBLE;
					} else {
						computedVisibility = View.GONE;
					}
				} else {
					computedVisibility = View.GONE;

				}
			}
			break;
		case 0:
			if (visibility) {
				if (labelText != null && !labelText.equals("")) {
					computedVisibility = View.VISIBLE;
				} else {
					computedVisibility = View.GONE;
				}
			} else {
				computedVisibility = View.GONE;

			}

			break;
		}

		return computedVisibility;
	}

	public void setSkinFromTable(Object object) {
		// Each skin setter below acts only on a loaded view; earlier calls are dropped, not
		// stored. The indexed variants require an int[] skin and float[] dimensions.
		if (loadState == STATE_LOADED) {
			labelWidget.setOffFocusSkin(skinFromTable(object));
			labelWidget.applySkin();
		}
	}

	public void setSkinFromIndexedArray(Object skinArray, int segmentIndex, Object dimens) {
		if (loadState == STATE_LOADED) {
			labelWidget.setOffFocusSkin(indexedSkinArray((int[]) skinArray, segmentIndex, (float[]) dimens));
			labelWidget.applySkin();
		}
	}

	public void setSkinFromValue(Object value) {
		if (loadState == STATE_LOADED) {
			labelWidget.setOffFocusSkin(skinFromValue(value));
			labelWidget.applySkin();
		}
	}

	public void setSkinFromIndexedValue(Object skin, int segmentIndex, Object dimens) {
		if (loadState == STATE_LOADED) {
			labelWidget.setOffFocusSkin(indexedSkin((int[]) skin, segmentIndex, (float[]) dimens));
			labelWidget.applySkin();
		}
	}

	public void setSkinFromState(Object skin) {
		if (loadState == STATE_LOADED) {
			labelWidget.setOffFocusSkin(skinFromState(skin));
			labelWidget.applySkin();
		}
	}

	public void setSkinFromMap(Object skin) {
		if (loadState == STATE_LOADED) {
			labelWidget.setOffFocusSkin(skinFromMap(skin));
			labelWidget.applySkin();
		}
	}

	@Override
	public void applyBlur(Object value) {

		super.applyBlur(value);
		// An enabled radius above 100 is capped, so 150 becomes 100 before being applied. A
		// disabled blur or a negative radius resets the radius to 0 and removes the effect. An
		// enabled blur with radius exactly 0 matches neither branch and changes nothing.
		if (blurEnabled && blurRadius > 0) {
			if (blurRadius > 100) { // cap the blur radius at 100
				blurRadius = 100;
			}
			labelWidget.setBlurOnWidget(blurRadius,getBlurType());

		} else if (!blurEnabled || blurRadius < 0) {
			blurRadius = 0;
			labelWidget.removeBlurOnWidget();

		}

	}
	
	public void setChildOfModelContainer(boolean val) {
		this.childOfModelContainer = val;
		// Before the view exists, only the field is set; initWidget hands it on.
		if(labelWidget!=null)
			labelWidget.setChildOfModelContainer(val);
	}
}
