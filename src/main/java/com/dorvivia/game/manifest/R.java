package com.dorvivia.game.manifest;

public final class R {

    public static final class xml {
        public static final int com_dorvivia_game_file_provider = com.dorvivia.game.fat.aar.R.xml.com_dorvivia_game_file_provider;
    }
}
