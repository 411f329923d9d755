/*
 * Checks how skins, images, margins, padding, size, weight and text-layout settings reach the
 * KonyLabel and its container. Skins arrive as tables, colour strings, state names, maps or packed
 * int arrays, and each form is applied to the shown label at once. A focus skin builds a
 * state-list text colour and background only while highlightOnParentFocus is on and the skin
 * parses. Margins and padding are percent values of screen width and height. Line, truncation,
 * hyphenation and break-strategy settings are checked against TextView getters, including their
 * fallbacks. Drawn colours are read with paintedAt from LabelTestBase.
 */
package app.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Skins, layout and text layout (J8-J10). */
public class SkinAndLayoutTest extends LabelTestBase {

	/**
	 * The rule gives each test a fresh folder for image files and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void skinGivesColoursFontAndTransform() {
		LuaTable skin = table("fontColor", "#0000FF", "backgroundColor", (double) 0xFFFFFF00L, "fontSize", 20.0,
				"fontStyle", "bold", "textTransform", "uppercase");
		KonyLabel label = labelOf(show(positional(skin, "Skinned", 5.0)));
		// textTransform uppercase changes the stored text itself, so getText returns "SKINNED" and
		// not "Skinned".
		assertEquals("SKINNED", label.getText().toString());
		assertEquals(Color.BLUE, label.getCurrentTextColor());
		assertEquals(Color.YELLOW, paintedAt(label.getBackground(), 10, 10));
		assertEquals(20f, label.getTextSize(), 0.01);
		assertEquals(Typeface.BOLD, label.getTypeface().getStyle());
	}

	@Test
	public void focusSkinShowsWhileFocusedOrPressed() {
		LabelWidget widget = new LabelWidget(table("id", "h", "text", "x", "highlightOnParentFocus", true,
				"unfocusSkin", table("fontColor", "#0000FF"), "focusSkin", table("fontColor", "#FF0000", "backgroundColor", "#FFFF00")),
				null, null);
		KonyLabel label = (KonyLabel) show(widget);
		// Focused and pressed states both pick the focus skin's red, while plain enabled picks the
		// unfocus skin's blue.
		int[] focused = { android.R.attr.state_focused, android.R.attr.state_enabled };
		int[] pressed = { android.R.attr.state_pressed, android.R.attr.state_enabled };
		assertEquals(Color.RED, label.getTextColors().getColorForState(focused, 0));
		assertEquals(Color.RED, label.getTextColors().getColorForState(pressed, 0));
		assertEquals(Color.BLUE, label.getTextColors().getColorForState(new int[] { android.R.attr.state_enabled }, 0));
		StateListDrawable background = (StateListDrawable) label.getBackground();
		background.setState(focused);
		assertEquals(Color.YELLOW, paintedAt(background.getCurrent(), 10, 10));
		// The focus background paints its yellow in the middle and the focus skin's red at the
		// corner pixel (0, 0).
		assertEquals(Color.RED, paintedAt(background.getCurrent(), 0, 0));

		// Turning highlightOnParentFocus off replaces the state list with a single background.
		widget.setTable("highlightOnParentFocus", false);
		assertFalse(label.getBackground() instanceof StateListDrawable);
	}

	@Test
	public void unparsableSkinsAreKeptOutAndFocusSkinMapStandsIn() {
		LabelWidget widget = positional(table("fontColor", "#0000FF"), "x", 5.0);
		// A focus skin whose colour can't be parsed is left out, so no state list is built even
		// with highlighting on.
		widget.setTable(LuaWidget.KEY_FOCUS_SKIN, table("fontColor", "no colour"));
		widget.setTable("highlightOnParentFocus", true);
		KonyLabel label = labelOf(show(widget));
		assertFalse(label.getBackground() instanceof StateListDrawable);
		// An unusable unfocus skin is ignored too, so the earlier blue text stays.
		widget.setTable(LuaWidget.KEY_UNFOCUS_SKIN, table("fontSize", "big"));
		assertEquals(Color.BLUE, label.getCurrentTextColor());

		LabelWidget mapped = positional(null, "x", 5.0);
		mapped.setTable("highlightOnParentFocus", true);
		mapped.setTable(LuaWidget.KEY_FOCUS_SKIN, table("fontColor", "no colour"));
		// The focus skin map stands in for the unparsable focus skin, so the focused state shows
		// green.
		mapped.setTable(LuaWidget.KEY_FOCUS_SKIN_MAP, table("fontColor", "#00FF00"));
		KonyLabel mappedLabel = labelOf(show(mapped));
		int[] focused = { android.R.attr.state_focused };
		assertEquals(Color.GREEN, mappedLabel.getTextColors().getColorForState(focused, 0));
	}

	@Test
	public void eachSetSkinFromBuildsASkin() {
		LabelWidget widget = positional(null, "x", 5.0);
		widget.setTable(LuaWidget.KEY_FOCUS_SKIN, table("fontColor", "#00FF00"));
		KonyLabel label = labelOf(show(widget));
		// Each setter applies at once; setSkinFromValue paints the string as the background, and
		// setSkinFromState("focus") applies the focus skin set earlier.
		widget.setSkinFromTable(table("fontColor", "#FF0000"));
		assertEquals(Color.RED, label.getCurrentTextColor());
		widget.setSkinFromValue("#0000FF");
		assertEquals(Color.BLUE, paintedAt(label.getBackground(), 10, 10));
		widget.setSkinFromState("focus");
		assertEquals(Color.GREEN, label.getCurrentTextColor());
		Map<String, Object> map = new HashMap<>();
		map.put("fontColor", "#FFFF00");
		widget.setSkinFromMap(map);
		assertEquals(Color.YELLOW, label.getCurrentTextColor());
		// The expected values fit three ints per index: index 1 reads red text from the fourth int
		// and size 30 from the float array. Index 0 reads black text, a white background and size
		// 12.
		int[] packed = { Color.BLACK, Color.WHITE, 0, Color.RED, Color.BLUE, 1 };
		widget.setSkinFromIndexedArray(packed, 1, new float[] { 10, 30 });
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertEquals(30f, label.getTextSize(), 0.01);
		widget.setSkinFromIndexedValue(packed, 0, new float[] { 12, 30 });
		assertEquals(Color.BLACK, label.getCurrentTextColor());
		assertEquals(Color.WHITE, paintedAt(label.getBackground(), 10, 10));
		assertEquals(12f, label.getTextSize(), 0.01);
	}

	@Test
	public void imagesLoadOrAreLogged() throws Exception {
		File png = folder.newFile("normal.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A real 4 by 4 PNG, so the normal image decodes without logging anything.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		KonyLabel label = labelOf(show(positional(null, "x", 5.0)));
		label.setNormalImage(png.getPath());
		assertTrue(ShadowLog.getLogsForTag(KonyLabel.TAG).isEmpty());
		// A missing focus image is logged under KonyLabel.TAG with a message naming "Focus Image"
		// instead of throwing.
		label.setFocusImage(new File(folder.getRoot(), "missing.png").getPath());
		assertTrue(ShadowLog.getLogsForTag(KonyLabel.TAG).get(0).msg.contains("Focus Image"));
	}

	@Test
	public void marginsPaddingSizesWeightAndContentGravity() {
		LabelWidget widget = positional(null, "x", 5.0);
		// Left and right values are percents of screen width and top and bottom of height; margin
		// 10.0 on a 1080 px wide screen gives a 108 px left margin.
		widget.setTable(LuaWidget.KEY_MARGINS, list(10.0, 2.0, 10.0, 2.0));
		widget.setTable(LuaWidget.KEY_PADDING, list(5.0, 1.0, 5.0, 1.0));
		LinearLayout container = (LinearLayout) show(widget);
		KonyLabel label = labelOf(container);
		DisplayMetrics screenSize = main.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
		assertEquals(Math.round(screenSize.widthPixels * 0.1f), params.leftMargin);
		assertEquals(Math.round(screenSize.heightPixels * 0.02f), params.topMargin);
		assertEquals(Math.round(screenSize.widthPixels * 0.05f), label.getPaddingLeft());
		assertEquals(Math.round(screenSize.heightPixels * 0.01f), label.getPaddingBottom());

		// setWidth and setHeight act on the container's layout params, not the label's.
		widget.setWidth(200);
		assertEquals(200, container.getLayoutParams().width);
		widget.setHeight(60);
		assertEquals(60, container.getLayoutParams().height);
		widget.setTable(LuaWidget.KEY_WEIGHT, 25.0);
		// setWeight reads the stored 25.0 as the fraction 0.25 and sets width to 0, so
		// LinearLayout shares space by weight.
		widget.setWeight();
		assertEquals(0.25f, params.weight, 0);
		assertEquals(0, params.width);
		widget.setTable(LabelWidget.KEY_CONTENT_ALIGNMENT, 4.0);
		assertEquals(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL, label.getGravity());
	}

	@Test
	public void paddingInPixelsScalesFromTheOriginal() {
		LabelWidget widget = new LabelWidget(table("id", "p", "text", "x"), null, null);
		KonyLabel label = (KonyLabel) widget.getWidget();
		// With pixel padding on, values are taken as pixels, so 7.0 gives 7.
		label.setIsPaddingInPixels(true);
		widget.setTable(LuaWidget.KEY_PADDING, list(7.0, 7.0, 7.0, 7.0));
		assertEquals(7, label.getPaddingLeft());
		// The expected 10 fits 7 scaled by 150 with the fraction dropped (10.5 to 10). Calling it
		// twice still gives 10, not 15, so scaling starts from the original values rather than the
		// current padding.
		label.determinePadding(150);
		label.determinePadding(150);
		assertEquals(10, label.getPaddingLeft());
	}

	@Test
	public void adjustHeightTakesOffMarginsOnlyWhenExpanding() {
		LabelWidget widget = new LabelWidget(new Object[] { "v", null, "x", true, 100.0, false, true, 5.0 });
		// vExpand is true here, and the top and bottom margins are 10% of screen height each.
		widget.setTable(LuaWidget.KEY_MARGINS, list(0.0, 10.0, 0.0, 10.0));
		LinearLayout container = (LinearLayout) show(widget);
		int margins = 2 * Math.round(main.getResources().getDisplayMetrics().heightPixels * 0.1f);
		labelOf(container).adjustHeight(300);
		// When expanding, adjustHeight sets the container's minimum height to the given height
		// less both vertical margins.
		assertEquals(300 - margins, container.getMinimumHeight());

		LinearLayout fixed = (LinearLayout) positional(null, "x", 5.0).getWidget();
		// Without vExpand, adjustHeight leaves the minimum height at 0.
		labelOf(fixed).adjustHeight(300);
		assertEquals(0, fixed.getMinimumHeight());
	}

	@Test
	public void maxLinesAndTruncation() {
		LabelWidget widget = new LabelWidget(table("id", "t", "text", "x", "maxNumberOfLines", 2.0,
				"textTruncatePosition", 0.0), null, null);
		KonyLabel label = (KonyLabel) widget.getWidget();
		// Truncate position 0.0 gives END ellipsizing and 3.0 removes it. A max of 0 lifts the
		// line limit to Integer.MAX_VALUE.
		assertEquals(2, label.getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, label.getEllipsize());
		widget.setTable(LabelWidget.KEY_TEXT_TRUNCATE_POSITION, 3.0);
		assertNull(label.getEllipsize());
		widget.setTable(LabelWidget.KEY_MAX_NUMBER_OF_LINES, 0.0);
		assertEquals(Integer.MAX_VALUE, label.getMaxLines());
		widget.setTable(LabelWidget.KEY_INCLUDE_FONT_PADDING, false);
		assertFalse(label.getIncludeFontPadding());
	}

	@Test
	public void truncatingLabelIsFittedToItsFlexHeight() {
		KonyFlexLayout flex = new KonyFlexLayout(main);
		screen.addView(flex);
		String text = "many words that wrap over several lines in a narrow label and then some more words";
		LabelWidget fitted = new LabelWidget(table("id", "f", "text", text, "maxNumberOfLines", 6.0,
				"textTruncatePosition", 2.0), null, null);
		KonyLabel label = (KonyLabel) fitted.getWidget();
		KonyFlexLayout.LayoutParams params = new KonyFlexLayout.LayoutParams(120, KonyFlexLayout.LayoutParams.WRAP_CONTENT);
		// A flexHeight of two and a half lines caps the fitted label at 2 whole lines, also
		// reported as its line count, while the label without flexHeight keeps its 6.
		params.flexHeight = (long) (label.getLineHeight() * 2.5f);
		flex.addView(label, params);
		LabelWidget free = new LabelWidget(table("id", "g", "text", text, "maxNumberOfLines", 6.0,
				"textTruncatePosition", 2.0), null, null);
		flex.addView(free.getWidget(), new KonyFlexLayout.LayoutParams(120, KonyFlexLayout.LayoutParams.WRAP_CONTENT));
		idle();
		assertEquals(2, label.getMaxLines());
		assertEquals(6, ((KonyLabel) free.getWidget()).getMaxLines());
		assertEquals(2.0, fitted.getProperty(LabelWidget.KEY_NUMBER_OF_LINES));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void lineSpacingIsScaledToTheScreen() {
		LabelWidget widget = positional(null, "x", 5.0);
		KonyLabel label = labelOf(widget.getWidget());
		widget.setTable(LabelWidget.KEY_LINE_SPACING, 4.0);
		// xhdpi has density 2, so a spacing of 4.0 becomes 8 px.
		assertEquals(8f, label.getLineSpacingExtra(), 0);
	}

	@Test
	public void hyphenationAndBreakStrategyFallBackToOne() {
		LabelWidget widget = new LabelWidget(table("id", "b", "text", "x", "hyphenationFrequency", 2.0,
				"breakStrategy", 7.0), null, null);
		KonyLabel label = (KonyLabel) widget.getWidget();
		// Hyphenation 2 is kept, and break strategy 7 falls back to 1. A string falls back to 1
		// for either setting, while break strategy 0 is kept.
		assertEquals(2, label.getHyphenationFrequency());
		assertEquals(1, label.getBreakStrategy());
		widget.setTable(LabelWidget.KEY_HYPHENATION_FREQUENCY, "often");
		assertEquals(1, label.getHyphenationFrequency());
		widget.setTable(LabelWidget.KEY_BREAK_STRATEGY, 0.0);
		assertEquals(0, label.getBreakStrategy());
		widget.setTable(LabelWidget.KEY_BREAK_STRATEGY, "none");
		assertEquals(1, label.getBreakStrategy());
	}
}
