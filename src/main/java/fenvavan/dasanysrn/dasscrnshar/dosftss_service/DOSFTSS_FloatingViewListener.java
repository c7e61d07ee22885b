package fenvavan.dasanysrn.dasscrnshar.dosftss_service;

/**
 * Told by DOSFTSS_FloatingViewManager when the floating icon is dropped: on the trash
 * (isFinishing true, then onFinishFloatingView) or anywhere else, with where it stopped.
 */
public interface DOSFTSS_FloatingViewListener {
    void onFinishFloatingView();

    void onTouchFinished(boolean isFinishing, int x, int y);
}
