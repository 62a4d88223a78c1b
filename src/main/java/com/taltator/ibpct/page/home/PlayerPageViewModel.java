package com.taltator.ibpct.page.home;

import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped state of the player page, shared by its live and playback fragments.
 */
public class PlayerPageViewModel extends ViewModel {
}
