package app.search;

/**
 * One row of the search history table (elements); the fields follow SearchHistoryDatabase.columns.
 * id stays null until the row is inserted.
 */
public final class SearchEntry {
    public Long id;
    public final String query;
    public String url;
    public String suggestData;
    public Long suggestTime;
    public Long searchTime;
    public Integer count;

    public SearchEntry(Long id, String query, String url, String suggestData, Long suggestTime, Long searchTime, Integer count) {
        this.id = id;
        this.query = query;
        this.url = url;
        this.suggestData = suggestData;
        this.suggestTime = suggestTime;
        this.searchTime = searchTime;
        this.count = count;
    }
}
