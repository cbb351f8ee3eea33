package com.torletor.hi.app.messenger.statistic;

import android.app.Application;

/**
 * Base of App.
 */
public class StatisticApplication extends Application {
}
