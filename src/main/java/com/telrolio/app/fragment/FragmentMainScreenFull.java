package com.telrolio.app.fragment;

/**
 * Main screen opened by backMainScreen on stations set to full screen (Station.isFullScreen). It
 * shows the same screen as FragmentMainScreen; the guest list and clock-in dialogs that hold it
 * redraw its techs through renderTechs and renderTechsFull.
 */
public class FragmentMainScreenFull extends FragmentMainScreen {

    /**
     * Redraws the tech grids after a dialog changed who is clocked in, busy or served. The full
     * screen uses the same busy, active and inactive grids, so this is the same redraw as
     * renderTechs.
     */
    public void renderTechsFull() {
        renderTechs();
    }
}
