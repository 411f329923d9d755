/*
 * Checks LabelWidget end to end on a real KonyMain screen, using both constructor forms. It covers
 * how positional values and table properties become container and label settings, and how later
 * setTable calls reach the already-shown KonyLabel. It also covers how setVisibility combines
 * containerType, weight and text, how the view reports line count and font metrics back, and what
 * the queries return. Each test starts from the screen made by LabelTestBase and uses show so
 * layout has run before view state is checked.
 */
package app.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;

/** Creating, showing, changing and querying a label (J1-J7, J16, J18). */
public class LabelWidgetTest extends LabelTestBase {

	@Test
	public void startShowsLabelOnKonyMainScreen() {
		// The started activity is expected as KonyMain's activity context and a KonyApplication as
		// its app context.
		assertSame(main, KonyMain.getActContext());
		assertTrue(KonyMain.getAppContext() instanceof KonyApplication);
		View view = show(positional(null, "Hello", 5.0));
		assertSame(screen, view.getParent());
		assertTrue(view.isShown());
		// A width above zero shows the label was measured and laid out, not merely added.
		assertTrue(labelOf(view).getWidth() > 0);
	}

	@Test
	public void positionalArgumentsBuildContainerHoldingLabel() {
		// A ninth value is allowed and read back as the tag. Alignment 3.0 is expected to give the
		// container RIGHT|TOP gravity, and hExpand and vExpand true give MATCH_PARENT width on the
		// container and height on the label.
		LabelWidget widget = new LabelWidget(new Object[] { "title", table("fontColor", "#FF0000"), "Hi", true,
				50.0, true, true, 3.0, "tag1" });
		LinearLayout container = (LinearLayout) show(widget);
		KonyLabel label = labelOf(container);
		assertEquals("Hi", label.getText().toString());
		assertEquals(Gravity.RIGHT | Gravity.TOP, container.getGravity());
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, label.getLayoutParams().height);
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertEquals("tag1", widget.getProperty(LuaWidget.KEY_TAG));
	}

	@Test
	public void positionalRulesAlignmentOutsideGridWeightBelowOneAndNil() {
		// Alignments outside the grid, here 0 and 10, both fall back to CENTER gravity on the
		// container.
		for (double alignment : new double[] { 0, 10 }) {
			assertEquals(Gravity.CENTER, ((LinearLayout) positional(null, "x", alignment).getWidget()).getGravity());
		}
		// A weight of 0.5 gives WRAP_CONTENT width even with hExpand true.
		LabelWidget half = new LabelWidget(new Object[] { "h", null, "x", true, 0.5, true, false, 1.0 });
		assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, half.getWidget().getLayoutParams().width);

		// Nil and null arguments are stored as LuaNil.nil for text, visible and alignment rather
		// than replaced by defaults.
		LabelWidget nil = new LabelWidget(new Object[] { "n", LuaNil.nil, LuaNil.nil, null, LuaNil.nil, null, null, LuaNil.nil });
		assertEquals(LuaNil.nil, nil.getProperty(LuaWidget.KEY_TEXT));
		assertEquals(LuaNil.nil, nil.getProperty(LuaWidget.KEY_VISIBLE));
		assertEquals(LuaNil.nil, nil.getProperty(LuaWidget.KEY_ALIGNMENT));
		// A null visible argument still shows the label, and setting text later doesn't hide it.
		LabelWidget noVisible = new LabelWidget(new Object[] { "v", null, "x", null, 5.0, true, true, 1.0 });
		KonyLabel shown = labelOf(show(noVisible));
		assertEquals(View.VISIBLE, shown.getVisibility());
		noVisible.setTable(LuaWidget.KEY_TEXT, "later");
		assertEquals(View.VISIBLE, shown.getVisibility());
	}

	@Test
	public void tablesBuildTheLabelItselfWithDefaults() {
		LuaTable base = table("id", "t", "text", "From tables", "lineSpacing", 4.0);
		LabelWidget widget = new LabelWidget(base, table("contentAlignment", 9.0, "padding", list(5.0, 0.0, 5.0, 0.0)), table());
		KonyLabel label = (KonyLabel) show(widget);
		// Padding 5.0 is a percent of screen width, so a 1080 px wide screen gives 54 px of left
		// padding.
		assertEquals(Math.round(main.getResources().getDisplayMetrics().widthPixels * 0.05f), label.getPaddingLeft());
		assertEquals("From tables", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue(label.getIncludeFontPadding());
		// contentAlignment 9.0 maps to RIGHT|BOTTOM gravity on the label itself.
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, label.getGravity());
		assertEquals(4f, label.getLineSpacingExtra(), 0);
		// Passing a platform table, even an empty one, stores textCopyable as false, while passing
		// null leaves it nil, as noExtra shows.
		assertEquals(false, widget.getProperty(LabelWidget.KEY_TEXT_COPYABLE));
		assertFalse(label.isTextSelectable());

		LabelWidget noExtra = new LabelWidget(table("id", "u", "includeFontPadding", false), null, null);
		assertEquals(LuaNil.nil, noExtra.getProperty(LabelWidget.KEY_TEXT_COPYABLE));
		assertFalse(((KonyLabel) noExtra.getWidget()).getIncludeFontPadding());
	}

	@Test
	public void oneTableGivesItsProperties() {
		LabelWidget widget = new LabelWidget(table("id", "one", "text", "Single", "alignment", 7.0));
		LinearLayout container = (LinearLayout) show(widget);
		assertEquals("Single", labelOf(container).getText().toString());
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, container.getGravity());
		assertEquals("one", widget.getID());
	}

	@Test
	public void changesReachTheShownLabel() throws Exception {
		LabelWidget widget = positional(table("fontColor", "#0000FF"), "Before", 5.0);
		// Text set before the view is shown is still what it displays once shown.
		widget.setTable(LuaWidget.KEY_TEXT, "Stored first");
		KonyLabel label = labelOf(show(widget));
		assertEquals("Stored first", label.getText().toString());

		widget.setTable(LuaWidget.KEY_TEXT, "After");
		assertEquals("After", label.getText().toString());
		// Replacing the unfocus skin recolours the shown text at once.
		widget.setTable(LuaWidget.KEY_UNFOCUS_SKIN, table("fontColor", "#00FF00"));
		assertEquals(Color.GREEN, label.getCurrentTextColor());
		widget.setTable(LabelWidget.KEY_CONTENT_ALIGNMENT, (double) KonyLabel.KONY_WIDGET_POS_BOTTOM_LEFT);
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, label.getGravity());
		// The string "true" is converted, so the label becomes selectable.
		widget.setTable(LabelWidget.KEY_TEXT_COPYABLE, "true");
		assertTrue(label.isTextSelectable());
		// Blur is set before hiding; takeRenderEffect then shows the render effect is still on the
		// view after it goes GONE.
		widget.setTable(LuaWidget.KEY_BLUR, table("enabled", true, "radius", 8.0));
		widget.setTable(LuaWidget.KEY_VISIBLE, false);
		assertEquals(View.GONE, label.getVisibility());
		assertTrue(takeRenderEffect(label));
	}

	@Test
	public void setPropertyBeforeLoadingIsIgnoredAndUnconvertibleCopyableStoredTrue() {
		LabelWidget widget = positional(null, "x", 5.0);
		// setProperty before the view is loaded changes nothing shown, so the label keeps "x".
		widget.setProperty((Object) LuaWidget.KEY_TEXT, "ignored");
		// A copyable value that can't be read as a boolean is stored as true.
		widget.setTable(LabelWidget.KEY_TEXT_COPYABLE, "maybe");
		assertEquals(true, widget.getProperty(LabelWidget.KEY_TEXT_COPYABLE));
		assertEquals("x", labelOf(widget.getWidget()).getText().toString());
	}

	@Test
	public void visibilityFollowsContainerTypeWeightAndText() {
		LabelWidget widget = positional(null, "", 5.0);
		KonyLabel label = labelOf(show(widget));
		// containerType is set directly so that every branch of setVisibility runs on the same
		// shown label, which has empty text.
		widget.containerType = 1;
		// Type 1 with empty text gives GONE even when visibility true is asked for.
		widget.setVisibility(true);
		assertEquals(View.GONE, label.getVisibility());
		// After setWeight the same call makes both the container and the label INVISIBLE, so they
		// keep their space.
		widget.setWeight();
		widget.setVisibility(true);
		assertEquals(View.INVISIBLE, ((View) label.getParent()).getVisibility());
		assertEquals(View.INVISIBLE, label.getVisibility());
		// Type -1 hidden: the container stays INVISIBLE while the label goes GONE.
		widget.containerType = -1;
		widget.setVisibility(false);
		assertEquals(View.INVISIBLE, ((View) label.getParent()).getVisibility());
		assertEquals(View.GONE, label.getVisibility());
		// Type 0 with empty text also gives GONE.
		widget.containerType = 0;
		widget.setVisibility(true);
		assertEquals(View.GONE, label.getVisibility());
		// Type 2 keeps the label VISIBLE even when false is asked for, and setting text leaves it
		// visible.
		widget.containerType = 2;
		widget.setVisibility(false);
		assertEquals(View.VISIBLE, label.getVisibility());
		widget.setTable(LuaWidget.KEY_TEXT, "shown");
		assertEquals(View.VISIBLE, label.getVisibility());

		LabelWidget skinLayout = new LabelWidget(table("id", "s", "visible", false), null, null);
		// computeVisibility maps a plain boolean to GONE or VISIBLE.
		assertEquals(View.GONE, skinLayout.computeVisibility(false));
		assertEquals(View.VISIBLE, skinLayout.computeVisibility(true));
	}

	@Test
	public void viewReportsStateBackAndCleanupClearsIt() {
		LabelWidget widget = new LabelWidget(table("id", "r", "text", "one\ntwo\nthree",
				"textStyle", table("letterSpacing", 2.0, "strikeThrough", true)), null, null);
		KonyLabel label = (KonyLabel) show(widget);
		// Drawing onto a 200 by 200 bitmap gives the label a text layout, from which three lines
		// are reported as 3.0.
		label.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(3.0, widget.getProperty(LabelWidget.KEY_NUMBER_OF_LINES));
		LuaTable style = (LuaTable) widget.getProperty(LabelWidget.KEY_TEXT_STYLE);
		assertEquals(true, style.getTable(LabelWidget.KEY_STRIKE_THROUGH));
		assertEquals(2.0, style.getTable(LabelWidget.KEY_LETTER_SPACING));
		LuaTable metrics = (LuaTable) widget.getProperty(LabelWidget.KEY_FONT_METRICS);
		// Font metrics carry the view's real text size as a double.
		assertEquals((double) label.getTextSize(), metrics.getTable("fontSize"));
		assertEquals("one\ntwo\nthree", label.getText().toString());

		// cleanup resets the reported line count and font metrics to nil.
		widget.cleanup();
		assertEquals(LuaNil.nil, widget.getProperty(LabelWidget.KEY_NUMBER_OF_LINES));
		assertEquals(LuaNil.nil, widget.getProperty(LabelWidget.KEY_FONT_METRICS));
	}

	@Test
	public void focusEnabledAndCopyable() {
		// textCopyable in the third table makes the label selectable from the start.
		LabelWidget widget = new LabelWidget(table("id", "f", "text", "focus me"), null, table("textCopyable", true));
		KonyLabel label = (KonyLabel) show(widget);
		assertTrue(label.isTextSelectable());
		widget.setFocus();
		assertTrue(label.isFocused());
		widget.setEnabled(false);
		assertFalse(label.isEnabled());

		// A label created disabled isn't made selectable, even with textCopyable true.
		LabelWidget disabled = new LabelWidget(table("id", "d", "text", "x", "enabled", false), null,
				table("textCopyable", true));
		assertFalse(((KonyLabel) disabled.getWidget()).isTextSelectable());
	}

	@Test
	public void queriesAnswerWithStoredValues() {
		LabelWidget widget = positional(null, "q", 5.0);
		// The positional helper's id "lbl" gives the toString "LuaLabel: lbl". getProperties maps
		// text to the type name "string". A widget that was never shown has no parent, no children
		// and width 0.
		assertEquals("lbl", widget.getID());
		assertEquals("Label", widget.getType());
		assertEquals("LuaLabel: lbl", widget.toString());
		assertEquals("q", widget.getProperty(LuaWidget.KEY_TEXT));
		assertEquals("string", widget.getProperties().get(LuaWidget.KEY_TEXT));
		assertNull(widget.getParent());
		assertNull(widget.getChildWidget("x"));
		assertNull(widget.getChildWidgets());
		assertEquals(0, widget.getWidth());
	}
}
