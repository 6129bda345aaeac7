/*
 * Contract for a popup that can show, dismiss and report itself and expose its presenter.
 */
package unnamed;

public interface PopupController {

    boolean isShowing();

    void show();

    void dismiss();

    PopupPresenter getPresenter();

}
