// Stand-in for the audio devices (Java Sound): what the stand-in mixers and lines share: no controls, no listeners. See README "Stand-ins".
package host.audio;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

interface PlainLine extends Line {
    @Override
    default Control[] getControls() {
        return new Control[0];
    }

    @Override
    default boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    default Control getControl(Control.Type control) {
        throw new IllegalArgumentException("No controls");
    }

    @Override
    default void addLineListener(LineListener listener) {}

    @Override
    default void removeLineListener(LineListener listener) {}
}
