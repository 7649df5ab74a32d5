package app.ui;

import androidx.core.app.ComponentActivity;

/**
 * Activity that owns a LifecycleRegistry and sends key events through KeyEventDispatcher before
 * normal dispatch, as androidx.core's ComponentActivity does.
 */
public abstract class BaseKeyActivity extends ComponentActivity {
}
