package app.ui.pager;

import app.script.ScriptHandler;
import app.ui.canvas.ContentView;

/**
 * Pairs a page's view with the handler that runs when that page is selected.
 */
final class PageEntry
{
  ContentView view;
  ScriptHandler decor;
}
