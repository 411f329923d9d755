/*
 * Turns a script skin table into fixed values once, in the constructor, so a bad attribute fails
 * when the skin is built and no later read can fail. The colours feed a SkinDrawable built on
 * demand, the style and size reach a TextView through applyTo, and the transform rewrites text
 * before it is shown. A missing attribute takes a default: black text, transparent background,
 * normal style, no transform, and a size of 0, which leaves the view's own size alone.
 */
package app.ui.label;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Locale;

/**
 * A skin as a script gives it: a table of plain attributes, each optional.
 * <ul>
 * <li>fontColor, backgroundColor: "#RRGGBB" or "#AARRGGBB", or an ARGB number</li>
 * <li>fontSize: in sp</li>
 * <li>fontStyle: "normal", "bold", "italic" or "bolditalic"</li>
 * <li>textTransform: "none", "uppercase" or "lowercase"</li>
 * </ul>
 * An attribute of the wrong kind throws IllegalArgumentException.
 */
public class Skin {

	public static final String FONT_COLOR = "fontColor";
	public static final String BACKGROUND_COLOR = "backgroundColor";
	public static final String FONT_SIZE = "fontSize";
	public static final String FONT_STYLE = "fontStyle";
	public static final String TEXT_TRANSFORM = "textTransform";

	/**
	 * The order matches Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC values (0 to 3), so the
	 * index goes straight into Typeface.defaultFromStyle. Reordering this array would change the
	 * fonts.
	 */
	private static final String[] FONT_STYLES = { "normal", "bold", "italic", "bolditalic" };
	/** textTransform's values, by the code a packed skin gives them. */
	public static final String[] TRANSFORMS = { "none", "uppercase", "lowercase" };

	/**
	 * Kept exactly as given, so matchesSkinTable and wrapSkin compare and merge the raw script
	 * values, not the converted ones.
	 */
	public final LuaTable attributes;
	private final int color;
	private final int backgroundColor;
	private final float fontSize;
	private final int fontStyle;
	private final int textTransform;
	/**
	 * Built on the first call to getDrawable() and then shared by every later caller of that
	 * method.
	 */
	private Drawable drawable = null;

	public Skin(LuaTable attributes) {
		this.attributes = attributes;
		color = toColor(attributes.getTable(FONT_COLOR), Color.BLACK);
		backgroundColor = toColor(attributes.getTable(BACKGROUND_COLOR), Color.TRANSPARENT);
		Object size = attributes.getTable(FONT_SIZE);
		// Only a number or an absent key is accepted; a string such as "12" is rejected rather
		// than parsed.
		if (size != LuaNil.nil && !(size instanceof Number)) {
			throw new IllegalArgumentException("fontSize " + size);
		}
		fontSize = size instanceof Number ? ((Number) size).floatValue() : 0;
		fontStyle = indexOf(FONT_STYLES, attributes.getTable(FONT_STYLE));
		textTransform = indexOf(TRANSFORMS, attributes.getTable(TEXT_TRANSFORM));
	}

	private static int toColor(Object value, int unset) {
		if (value == LuaNil.nil) {
			return unset;
		}
		if (value instanceof Number) {
			// Going through long first lets an unsigned ARGB number fit. For example, 4278190080
			// (0xFF000000) becomes the int -16777216, which is opaque black.
			return (int) ((Number) value).longValue();
		}
		if (value instanceof String) {
			// Color.parseColor throws IllegalArgumentException for a string it does not know, and
			// SkinUtils.parseSkin catches that like the other errors here.
			return Color.parseColor((String) value);
		}
		throw new IllegalArgumentException("colour " + value);
	}

	private static int indexOf(String[] names, Object value) {
		if (value == LuaNil.nil) {
			// An absent key picks the first name, so a missing fontStyle means normal and a
			// missing textTransform means none.
			return 0;
		}
		for (int i = 0; i < names.length; i++) {
			// Names must match exactly, case included, so "Bold" throws.
			if (names[i].equals(value)) {
				return i;
			}
		}
		throw new IllegalArgumentException(String.valueOf(value));
	}

	/**
	 * The text colour.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * The skin's own background drawable.
	 */
	public Drawable getDrawable() {
		return getDrawable(false);
	}

	/**
	 * A new background drawable when newInstance is true, the skin's own one otherwise.
	 */
	public Drawable getDrawable(boolean newInstance) {
		if (newInstance) {
			// A fresh drawable is needed wherever a caller will change its padding or focus state.
			// The cached one is shared, so a change to it would show on every view holding it.
			return new SkinDrawable(backgroundColor, color);
		}
		if (drawable == null) {
			drawable = new SkinDrawable(backgroundColor, color);
		}
		return drawable;
	}

	public String transformText(String text) {
		if (text == null) {
			return null;
		}
		switch (textTransform) {
		case 1:
			// Locale.ROOT keeps the result the same whatever the device locale is.
			return text.toUpperCase(Locale.ROOT);
		case 2:
			return text.toLowerCase(Locale.ROOT);
		default:
			return text;
		}
	}

	/**
	 * Applies the font; the text colour and background come from the view's state.
	 */
	public void applyTo(TextView view) {
		view.setTypeface(Typeface.defaultFromStyle(fontStyle));
		// A size of zero or below keeps whatever size the view already has.
		if (fontSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
	}

	/**
	 * Applies the default font to a label without a skin, bold when asked.
	 */
	public static void applyTo(TextView view, boolean bold) {
		view.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
	}

	/**
	 * The image at path, or null when nothing loads from it.
	 */
	public static Drawable loadDrawable(String path) {
		return path == null ? null : Drawable.createFromPath(path);
	}

	/**
	 * dp to pixels at the screen's density.
	 */
	public static int scaleLineSpacing(int dp) {
		// For example, 4 dp at density 2.75 gives 11 px. The application instance must already
		// exist, since the density comes from its context.
		return Math.round(dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}
}
