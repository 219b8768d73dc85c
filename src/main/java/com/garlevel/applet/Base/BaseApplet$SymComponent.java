package com.garlevel.applet.Base;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class BaseApplet$SymComponent
    extends ComponentAdapter {
  private final BaseApplet applet;

  /**
   * Forwards the event only when the applet itself, not another source, was shown.
   */
  public final void componentShown(ComponentEvent event) {
    if (event.getSource() == applet)
      applet.BaseApplet_ComponentShown(event);
  }

  BaseApplet$SymComponent(BaseApplet applet) {
    this.applet = applet;
  }

}
