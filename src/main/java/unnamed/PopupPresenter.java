/*
 * The presenter that shows a PopupController's content.
 */
package unnamed;

public interface PopupPresenter {
}
