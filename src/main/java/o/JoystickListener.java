package o;

/** Told when the joystick moves; JoystickView holds one. */
public interface JoystickListener {
}
