// Stand-in for the maker's game framework: one screen of the game, updated and drawn by GLGame every frame.
package com.ansangha.framework;

import com.ansangha.framework.impl.GLGame;

public abstract class Screen {
    protected final GLGame game;

    public Screen(GLGame game) {
        this.game = game;
    }

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
