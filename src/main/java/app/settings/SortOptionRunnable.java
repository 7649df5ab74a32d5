/*
 * Turns a sort-dialog choice into an adapter sort order: choice 0 gives 7, 1 gives 5, 2 gives 3,
 * and any other choice gives 1.
 */
package app.settings;

public final class SortOptionRunnable implements Runnable {

    public final RuleListFragment owner;
    public final int kind;
    public SortOptionRunnable(RuleListFragment owner, int kind){
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind){
            case 0:
                owner.sortAdapter.setSortOrder(7);
                break;
            case 1:
                owner.sortAdapter.setSortOrder(5);
                break;
            case 2:
                owner.sortAdapter.setSortOrder(3);
                break;
            default:
                owner.sortAdapter.setSortOrder(1);
        }
    }
}
