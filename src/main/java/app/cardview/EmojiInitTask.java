/*
 * Installs the shared ShadowDrawable.renderer when initialize runs.
 */
package app.cardview;

public final class EmojiInitTask extends net.HttpRequest
{
    public EmojiInitTask()
        {
            super(12);
        }
    
    @Override
    public final void initialize()
        {
            ShadowDrawable.renderer = new androidx.emoji2.text.c(19);
        }
}
