// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.client.ui.components;

import javax.swing.JButton;

public class SolvelixButton extends JButton {
}
