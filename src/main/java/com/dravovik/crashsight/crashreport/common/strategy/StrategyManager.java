/*
 * Keeps one eagerly created, stateless StrategyManager, reached through getInstance.
 */
package com.dravovik.crashsight.crashreport.common.strategy;

public final class StrategyManager {
    private static final StrategyManager INSTANCE = new StrategyManager();

    private StrategyManager() {
    }

    public static StrategyManager getInstance() {
        return INSTANCE;
    }
}
