/*
 * A contract for views that can apply and remove a blur.
 */
package runtime;

/**
 * A view that can be blurred behind its content.
 */
public interface BlurableWidget {

	void setBlurOnWidget(float radius, float sampling);

	void removeBlurOnWidget();
}
