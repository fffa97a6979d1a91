// Stand-in for the server API (io.papermc.paper.datacomponent.item.JukeboxPlayable): the song an item plays in a jukebox.
package io.papermc.paper.datacomponent.item;

import org.bukkit.JukeboxSong;

public record JukeboxPlayable(JukeboxSong jukeboxSong, boolean showInTooltip) {

    public static Builder jukeboxPlayable(JukeboxSong song) {
        return new Builder(song);
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<JukeboxPlayable> {
        private JukeboxSong song;
        private boolean showInTooltip = true;

        Builder(JukeboxSong song) {
            this.song = song;
        }

        public Builder jukeboxSong(JukeboxSong song) {
            this.song = song;
            return this;
        }

        public Builder showInTooltip(boolean showInTooltip) {
            this.showInTooltip = showInTooltip;
            return this;
        }

        @Override
        public JukeboxPlayable build() {
            return new JukeboxPlayable(song, showInTooltip);
        }
    }
}
