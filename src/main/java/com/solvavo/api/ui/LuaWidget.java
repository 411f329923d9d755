/*
 * Keeps a widget's script properties as the entries of a Lua table and reacts to the ones every
 * widget shares. setProperty stores a value (LuaTable drops nil) and applies a blur key at once;
 * finishInit applies a blur stored before the view existed. Every skin helper builds its Skin
 * through SkinUtils.parseSkin, so bad skin input yields null, or a given fallback skin, instead of
 * throwing. The layout helpers turn percentage tables into pixels, measured against the parent's
 * laid-out view or the screen. The copy helpers share or duplicate tables for clones, and
 * initCloneState and cleanup drop the view so the next request builds a new one.
 */
package com.solvavo.api.ui;

import android.util.DisplayMetrics;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import app.ui.label.ContentDimensionsListener;
import app.ui.label.LabelWidget;
import app.ui.label.Skin;
import app.ui.label.SkinUtils;
import app.ui.label.StateChangeListener;

/**
 * A widget as a script drives it: its properties are the entries of this table, and its view is
 * built from them when first asked for.
 */
public abstract class LuaWidget extends LuaTable implements StateChangeListener {

	public static final String KEY_ID = "id";
	public static final String KEY_TEXT = "text";
	public static final String KEY_TAG = "tag";
	public static final String KEY_VISIBLE = "visible";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_HEXPAND = "hexpand";
	public static final String KEY_VEXPAND = "vexpand";
	public static final String KEY_ALIGNMENT = "alignment";
	public static final String KEY_VERTICAL_ALIGN = "verticalAlign";
	public static final String KEY_PADDING = "padding";
	public static final String KEY_MARGINS = "margins";
	public static final String KEY_INSET = "inset";
	public static final String KEY_UNFOCUS_SKIN = "unfocusSkin";
	public static final String KEY_FOCUS_SKIN = "focusSkin";
	public static final String KEY_FOCUS_SKIN_MAP = "focusSkinMap";
	public static final String KEY_SHADOW_ENABLED = "shadowEnabled";
	public static final String KEY_ACCESSIBILITY = "accessibility";
	public static final String KEY_ACCESSIBILITY_MODE = "accessibilityMode";
	public static final String KEY_DEEP_COPY = "deepCopy";

	/** The blur table's entries: {enabled = boolean, radius = number}. */
	public static final String KEY_BLUR = "blur";
	public static final String BLUR_ENABLED = "enabled";
	public static final String BLUR_RADIUS = "radius";

	/** The accessibility table's entries; the label defaults to the shown text. */
	public static final String A11Y_LABEL = "a11yLabel";
	public static final String A11Y_VALUE = "a11yValue";
	public static final String A11Y_HINT = "a11yHint";

	public static final int STATE_NOT_LOADED = 0;
	public static final int STATE_LOADED = 1;

	/**
	 * Compared against STATE_NOT_LOADED and STATE_LOADED; initCloneState puts it back to not
	 * loaded.
	 */
	public int loadState = STATE_NOT_LOADED;
	/** The kind of container the parent lays the widget out in; -1 when it has none. */
	public int containerType = -1;
	public LuaWidget parent = null;
	public boolean weightSet = false;
	/**
	 * widgetView and konyWidget are nulled together by cleanup and initCloneState. Several methods
	 * below use them without checking for null.
	 */
	public View widgetView = null;
	public KonyLabel konyWidget = null;
	/**
	 * Set by init or the table constructor. applyCopyFlags passes them on as the same objects, not
	 * as copies.
	 */
	public LuaTable baseTable, skinTable, extraTable;
	public Object widgetTag = null;
	/** Set by a caller that copies the clone's tables itself. */
	public boolean skipTableCopy = false;
	/**
	 * Both are rewritten from scratch on every applyBlur call.
	 */
	public boolean blurEnabled = false;
	public float blurRadius = 0;

	/** Whether the view is the widget's own (true) or sits in a container of its own (false). */
	private boolean skinLayout;

	/** The natural content size the view last reported, in pixels. */
	public int contentWidth, contentHeight;
	/**
	 * Gives the view a callback that only stores the size; nothing is redrawn or laid out again
	 * when the size changes.
	 */
	public final ContentDimensionsListener contentDimensions = (width, height) -> {
		contentWidth = width;
		contentHeight = height;
	};

	/** For copies, which take their properties and flags from the source. */
	public LuaWidget() {
	}

	public LuaWidget(int listCapacity, int mapCapacity, float loadFactor, boolean skinLayout) {
		super(listCapacity, mapCapacity, loadFactor);
		this.skinLayout = skinLayout;
	}

	/**
	 * The table's properties become the widget's.
	 */
	public LuaWidget(LuaTable table, boolean skinLayout) {
		// The implicit LuaTable constructor has already made an empty list and map, and these
		// replace them with copies of the table's. Later property changes therefore never write
		// into the table, but nested tables stay the same objects in both.
		list = new Vector<Object>(table.list);
		map = new Hashtable<Object, Object>(table.map);
		this.skinLayout = skinLayout;
		baseTable = table;
	}

	/**
	 * Keeps the tables a widget was built from and takes the tag from the base table.
	 */
	public void init(LuaTable base, LuaTable skin, LuaTable extra) {
		baseTable = base;
		skinTable = skin;
		extraTable = extra;
		Object tag = base.getTable(KEY_TAG);
		if (tag != LuaNil.nil) {
			// super.setTable is LuaTable's own, so any setTable override in a subclass is bypassed
			// and the tag is stored without being applied to a view.
			super.setTable(KEY_TAG, tag);
			widgetTag = tag;
		}
	}

	public boolean usesSkinLayout() {
		return skinLayout;
	}

	/**
	 * Expanding sizes the widget's own container, which only the container layout has.
	 */
	public boolean supportsExpand() {
		return !skinLayout;
	}

	/**
	 * In the skin layout, padding set in percentages (already turned into pixels by toPadding) is
	 * taken as it is, which applies the skin too.
	 */
	public void updateLayout() {
		// konyWidget must be non-null here; after cleanup or initCloneState this throws
		// NullPointerException.
		if (!konyWidget.isPaddingInPixels()) {
			konyWidget.determinePadding(100);
		}
	}

	/**
	 * The view published in the skin layout carries its widget, so the host finds one from the other.
	 */
	public void onWidgetCreated() {
		// widgetView must be non-null, as in updateLayout.
		widgetView.setTag(this);
	}

	/**
	 * Applies what the widget keeps for every view: a blur set before the view existed.
	 */
	public void finishInit() {
		// A blur that was never set, or was set to nil, reads as nil because setTable drops nil
		// values, so nothing is applied.
		Object blur = getTable(KEY_BLUR);
		if (blur != LuaNil.nil) {
			applyBlur(blur);
		}
	}

	public void onPropertyChanged(Object key, Object value) {
		setProperty(key, value);
	}

	public void setProperty(Object key, Object value) {
		// Keys that are not strings, such as numeric indexes, are ignored.
		if (key instanceof String) {
			setProperty((String) key, value);
		}
	}

	/**
	 * Stores what the view reports without applying it again. A widget passes the keys it does not
	 * handle here too: those already stored are handled as every widget does (the blur).
	 */
	@Override
	public void setProperty(String key, Object value) {
		// Stored before the blur is read, so the stored property and the blur fields stay in step
		// even when the value turns the blur off.
		super.setTable(key, value);
		if (KEY_BLUR.equals(key)) {
			applyBlur(value);
		}
	}

	/**
	 * Reads the blur table: enabled and radius; anything else disables the blur.
	 */
	public void applyBlur(Object value) {
		// Reset first, so any value that is not a table, nil included, ends with the blur off and
		// a radius of 0.
		blurEnabled = false;
		blurRadius = 0;
		if (value instanceof LuaTable) {
			LuaTable blur = (LuaTable) value;
			// toBoolean gives null for anything but a Boolean or a "true"/"false" string. So "yes"
			// or 1 leaves the blur off, while " TRUE " turns it on.
			blurEnabled = Boolean.TRUE.equals(CommonUtil.toBoolean(blur.getTable(BLUR_ENABLED)));
			Object radius = CommonUtil.convertValue(blur.getTable(BLUR_RADIUS), CommonUtil.TYPE_NUMBER);
			// With TYPE_NUMBER, convertValue returns either a Double or null, so the cast holds.
			// For example, "12" becomes 12.0, and "abc" keeps the radius at 0.
			if (radius != null) {
				blurRadius = ((Double) radius).floatValue();
			}
		}
	}

	/**
	 * The blur samples the view at full resolution.
	 */
	public float getBlurType() {
		return 1;
	}

	/**
	 * Margins as a script gives them: a table listing left, top, right and bottom, each a
	 * percentage of the parent's width (left, right) or height (top, bottom), of the screen while
	 * the parent has no laid-out view. Returns pixels.
	 */
	public int[] toMargins(Object value, LuaWidget parent) {
		// A width of 0 means the parent has not been laid out yet, so the screen size is used
		// instead. Only the width is checked; the height is taken as it stands.
		if (parent != null && parent.widgetView != null && parent.widgetView.getWidth() > 0) {
			return percentages(value, parent.widgetView.getWidth(), parent.widgetView.getHeight());
		}
		DisplayMetrics metrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
		return percentages(value, metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Padding as margins are given, or in pixels where the view says so.
	 */
	public int[] toPadding(Object value, LuaWidget parent) {
		if (konyWidget != null && konyWidget.isPaddingInPixels()) {
			// Scaling by 100 over 100 leaves each number as given apart from rounding, so 12.4
			// becomes 12 px.
			return percentages(value, 100, 100);
		}
		return toMargins(value, parent);
	}

	private static int[] percentages(Object value, int width, int height) {
		// value must be a LuaTable whose list holds at least four Numbers. Anything else throws
		// ClassCastException or ArrayIndexOutOfBoundsException.
		Vector<Object> sides = ((LuaTable) value).list;
		int[] result = new int[4];
		for (int i = 0; i < 4; i++) {
			// Even indexes (left, right) scale by the width and odd ones (top, bottom) by the
			// height. For example, {10, 5, 10, 5} at 720 by 1280 gives {72, 64, 72, 64}.
			result[i] = Math.round(((Number) sides.get(i)).floatValue() * (i % 2 == 0 ? width : height) / 100);
		}
		return result;
	}

	/**
	 * A KonyLabel.KONY_WIDGET_POS_* position as its code 1-9 (top left to bottom right); any
	 * other value is left as it is.
	 */
	public int mapContentAlignment(int alignment) {
		switch (alignment) {
		case KonyLabel.KONY_WIDGET_POS_TOP_LEFT:
			return 1;
		case KonyLabel.KONY_WIDGET_POS_TOP_CENTER:
			return 2;
		case KonyLabel.KONY_WIDGET_POS_TOP_RIGHT:
			return 3;
		case KonyLabel.KONY_WIDGET_POS_MIDDLE_LEFT:
			return 4;
		case KonyLabel.KONY_WIDGET_POS_MIDDLE_CENTER:
			return 5;
		case KonyLabel.KONY_WIDGET_POS_MIDDLE_RIGHT:
			return 6;
		case KonyLabel.KONY_WIDGET_POS_BOTTOM_LEFT:
			return 7;
		case KonyLabel.KONY_WIDGET_POS_BOTTOM_CENTER:
			return 8;
		case KonyLabel.KONY_WIDGET_POS_BOTTOM_RIGHT:
			return 9;
		default:
			return alignment;
		}
	}

	/**
	 * The label (the shown text unless a11yLabel is given), value and hint, joined by spaces.
	 */
	public String buildAccessibilityHint(LuaTable accessibility, String text) {
		StringBuilder hint = new StringBuilder();
		Object label = accessibility.getTable(A11Y_LABEL);
		// A given a11yLabel replaces the text even when it is empty. An empty part is then
		// skipped, so an a11yLabel of "" leaves only the value and the hint.
		for (Object part : new Object[] { label != LuaNil.nil ? label : text, accessibility.getTable(A11Y_VALUE),
				accessibility.getTable(A11Y_HINT) }) {
			if (part != null && part != LuaNil.nil && !part.toString().isEmpty()) {
				// A space goes only between parts that are kept. For example, text "Hello" with
				// hint "greets you" and no value gives "Hello greets you".
				hint.append(hint.length() > 0 ? " " : "").append(part);
			}
		}
		return hint.toString();
	}

	public Skin getUnfocusSkin() {
		return SkinUtils.parseSkin(getTable(KEY_UNFOCUS_SKIN));
	}

	/**
	 * The skin with the focusSkinMap table's attributes laid over it (the map alone for a null
	 * skin); the skin as it is when the result does not parse or there is no map.
	 */
	public Skin wrapSkin(Skin skin) {
		Object focusMap = getTable(KEY_FOCUS_SKIN_MAP);
		if (!(focusMap instanceof LuaTable)) {
			return skin;
		}
		LuaTable merged = new LuaTable();
		if (skin != null) {
			// Only the keyed part of each table is merged. The focus map goes in second, so its
			// entries replace the skin's for the same key.
			merged.map.putAll(skin.attributes.map);
		}
		merged.map.putAll(((LuaTable) focusMap).map);
		Skin wrapped = SkinUtils.parseSkin(merged);
		// One bad attribute in the merged table makes the whole focus map ignored, rather than
		// partly applied.
		return wrapped != null ? wrapped : skin;
	}

	public Skin skinFromTable(Object table) {
		return SkinUtils.parseSkin(table);
	}

	/**
	 * A skin table, or a single value taken as the background colour.
	 */
	public Skin skinFromValue(Object value) {
		if (value instanceof LuaTable) {
			return SkinUtils.parseSkin(value);
		}
		// A nil or null value is dropped by setTable, which leaves an empty table and so gives the
		// default skin, not null. A string that is not a colour gives null.
		LuaTable attributes = new LuaTable();
		attributes.setTable(Skin.BACKGROUND_COLOR, value);
		return SkinUtils.parseSkin(attributes);
	}

	/**
	 * The widget's skin for a state: "focus" gives the focus skin, any other state the unfocus skin.
	 */
	public Skin skinFromState(Object state) {
		return SkinUtils.parseSkin(getTable("focus".equals(state) ? KEY_FOCUS_SKIN : KEY_UNFOCUS_SKIN));
	}

	/**
	 * A skin from a Map of skin attributes.
	 */
	public Skin skinFromMap(Object skinMap) {
		LuaTable attributes = new LuaTable();
		// skinMap must be a Map, or this throws ClassCastException. Entries whose value is null
		// are left out by setTable.
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) skinMap).entrySet()) {
			attributes.setTable(entry.getKey(), entry.getValue());
		}
		return SkinUtils.parseSkin(attributes);
	}

	/*
	 * A packed skin is three ints: text colour (ARGB), background colour (ARGB) and text transform
	 * (0 none, 1 uppercase, 2 lowercase); dimens holds each segment's font size in sp.
	 */
	private static Skin packedSkin(int[] skins, int offset, float fontSize) {
		LuaTable attributes = new LuaTable();
		// The ints go in as doubles because Skin reads colours and sizes as Numbers. A negative
		// ARGB int such as -16777216 comes back unchanged through Skin's long-to-int conversion.
		attributes.setTable(Skin.FONT_COLOR, (double) skins[offset]);
		attributes.setTable(Skin.BACKGROUND_COLOR, (double) skins[offset + 1]);
		// A transform code outside 0 to 2 throws ArrayIndexOutOfBoundsException here, before
		// parseSkin could turn an error into null.
		attributes.setTable(Skin.TEXT_TRANSFORM, Skin.TRANSFORMS[skins[offset + 2]]);
		attributes.setTable(Skin.FONT_SIZE, (double) fontSize);
		return SkinUtils.parseSkin(attributes);
	}

	/**
	 * The segment's skin from an array of packed skins, one after another.
	 */
	public Skin indexedSkinArray(int[] skins, int segmentIndex, float[] dimens) {
		// Each skin takes three ints, so segment 2 reads skins[6] to skins[8], along with
		// dimens[2].
		return packedSkin(skins, segmentIndex * 3, dimens[segmentIndex]);
	}

	/**
	 * One packed skin for every segment, with the segment's font size.
	 */
	public Skin indexedSkin(int[] skin, int segmentIndex, float[] dimens) {
		// The offset is always 0, so every segment gets the same colours and transform; only the
		// font size differs.
		return packedSkin(skin, 0, dimens[segmentIndex]);
	}

	public void setViewId(View view) {
		// View.generateViewId returns an id that does not collide with ids the build tools assign.
		view.setId(View.generateViewId());
	}

	/**
	 * A copy of the widget whose tables, down to nested ones, are its own.
	 */
	public LuaWidget deepCopy(LuaWidget source) {
		LuaWidget copy;
		try {
			// Needs a public constructor whose single parameter is exactly the source's runtime
			// class. getConstructor finds no constructor typed with a superclass and no non-public
			// one, so a missing one is reported as IllegalStateException.
			copy = source.getClass().getConstructor(source.getClass()).newInstance(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(source.getClass() + " has no copy constructor", e);
		}
		// Values are replaced in place, so the list and map the copy constructor built remain the
		// copy's own objects.
		for (int i = 0; i < copy.list.size(); i++) {
			copy.list.set(i, copyValue(copy.list.get(i)));
		}
		for (Map.Entry<Object, Object> entry : copy.map.entrySet()) {
			// Setting a value through its entry changes no keys, so doing it while iterating the
			// Hashtable is allowed.
			entry.setValue(copyValue(entry.getValue()));
		}
		return copy;
	}

	/**
	 * A table is copied with its nested tables; a widget or any other value is kept as it is.
	 */
	public Object copyValue(Object value) {
		// Widgets come back as they are, so copying a table never duplicates the child widgets
		// inside it. Keys are never copied.
		if (!(value instanceof LuaTable) || value instanceof LuaWidget) {
			return value;
		}
		LuaTable table = (LuaTable) value, copy = new LuaTable();
		for (Object item : table.list) {
			copy.list.add(copyValue(item));
		}
		for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
			copy.map.put(entry.getKey(), copyValue(entry.getValue()));
		}
		return copy;
	}

	/**
	 * Gives target this widget's layout flags and source tables.
	 */
	public void applyCopyFlags(LuaWidget target) {
		// The three tables are handed over by reference; target shares them with this widget.
		target.skinLayout = skinLayout;
		target.containerType = containerType;
		target.weightSet = weightSet;
		target.widgetTag = widgetTag;
		target.baseTable = baseTable;
		target.skinTable = skinTable;
		target.extraTable = extraTable;
	}

	/**
	 * Takes the source's flags and its current properties.
	 */
	public void copyStateFrom(LuaWidget source) {
		// Only the keyed part is copied, and shallowly: nested tables stay shared with the source.
		// Keys the target already has but the source lacks are kept.
		source.applyCopyFlags(this);
		map.putAll(source.map);
	}

	/**
	 * A clone starts unloaded, with no view and no parent.
	 */
	public void initCloneState() {
		// The properties stay; only the links to a view and a parent go, so the next view is built
		// from the properties the clone already holds.
		loadState = STATE_NOT_LOADED;
		widgetView = null;
		konyWidget = null;
		parent = null;
	}

	public boolean isCloneEnabled() {
		return true;
	}

	/**
	 * Drops what the source's view reported, which the clone's own view reports anew.
	 */
	public void reinitialize() {
		// Both keys are filled by a view's own reports, so a stale value from the source would
		// otherwise pass as the clone's own.
		map.remove(LabelWidget.KEY_NUMBER_OF_LINES);
		map.remove(LabelWidget.KEY_FONT_METRICS);
	}

	/**
	 * Releases the view; a later getWidget builds a new one.
	 */
	public void cleanup() {
		// Only the two references are cleared here; the properties, loadState and the blur fields
		// stay as they are.
		widgetView = null;
		konyWidget = null;
	}
}
