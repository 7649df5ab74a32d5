/*
 * List row for the blank-page header at position 0 of TopSitesAdapter; its layout is a
 * LinearLayoutForAboutBlank padded 16 dp at the top and 20 dp at the bottom.
 */
package app.speeddial;

import app.http.AppUtils;
import app.http.ViewUtils;
import app.media.AppController;
import app.dalvatra.DalvaTraHolder;
import app.dalvatra.DalvaTraManager;

import com.seldetra.sleipnir.aboutblank.LinearLayoutForAboutBlank;

public final class AboutBlankHolder extends LinearLayoutHolder {
    public AboutBlankHolder() {
        super(new LinearLayoutForAboutBlank(AppUtils.appContext));
        ViewUtils.setPaddingDp(this.container, 0, 16, 0, 20);
    }

    @Override
    public final void bind(int i) {
        AppController appController = DalvaTraManager.ui;
        DalvaTraHolder.dalvaTra.showTiles((LinearLayoutForAboutBlank) this.container);
    }
}
