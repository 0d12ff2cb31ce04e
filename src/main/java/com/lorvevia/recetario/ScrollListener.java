package com.lorvevia.recetario;

/********************************************************************************************
      Receives the scroll changes of an ObservableScrollView.
*/
public
interface ScrollListener {
        /**
         * Receives the view that scrolled, followed by x, y, oldx and oldy in that order.
         */
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
