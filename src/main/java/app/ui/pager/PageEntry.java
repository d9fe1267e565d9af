/*
 * Holds one page's tab view and the script that receives its messages.
 */
package app.ui.pager;

import app.script.Handler2;
import app.ui.canvas.ContentView;

final class PageEntry
{
  ContentView view;
  Handler2 script;
}
