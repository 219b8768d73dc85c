package com.garlevel.applet.Base;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class BaseApplet$SymFocus
    extends FocusAdapter {
  private final BaseApplet applet;

  /**
   * Forwards focus loss only when the applet itself lost focus.
   */
  public final void focusLost(FocusEvent event) {
    if (event.getSource() == applet)
      applet.BaseApplet_FocusLost(event);
  }

  BaseApplet$SymFocus(BaseApplet applet) {
    this.applet = applet;
  }

}
