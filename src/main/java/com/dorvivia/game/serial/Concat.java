/*
 * Holds a list of steps and a cursor. Nothing runs until the first next(), and each step receives
 * the Concat and must call next() itself to continue. A step that never calls it stops the chain
 * there. Steps added later are still reached while the cursor has not passed the end.
 */
package com.dorvivia.game.serial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs steps one after another: each step runs when the one before calls next().
 */
public final class Concat {

    public interface Function {
        void run(Concat concat);
    }

    private final List<Function> mFunctions = new ArrayList<>();
    private int mIndex;

    public static Concat create() {
        return new Concat();
    }

    public Concat concat(Function... functions) {
        mFunctions.addAll(Arrays.asList(functions));
        return this;
    }

    /** Runs the next step; past the last one it does nothing. */
    public void next() {
        if (mIndex < mFunctions.size()) {
            // The index moves on before the step runs, so a step that calls next() right away runs
            // the following step nested on the same stack.
            mFunctions.get(mIndex++).run(this);
        }
    }
}
