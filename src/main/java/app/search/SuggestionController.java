/*
 * Fetches suggestions for the typed query and lays them out as tappable labels under the search
 * box. The default search engine's URL template decides which suggest service is asked.
 * fetchSuggestions reads the response in the calling thread and falls back to an empty list when
 * encoding fails, the body is null or the response cannot be parsed. displaySuggestions builds
 * views and packs them into at most three rows; until the anchor has a width it reposts itself
 * through DialogTask. The four view fields are set by the constructor and only read afterwards.
 */
package app.search;

import app.browser.overlay.MultiLongClickHandler;
import app.favicon.GroupedActionRunnable;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.HttpResponse;
import app.http.ViewUtils2;
import app.json.DictArray;
import app.json.JsonEntry;
import app.main.listeners.InsetsHelper;
import app.media.AppController;
import app.net.GetRequest;
import app.parser.JsonParser;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldetra.sleipnir.websearch.WebSearchActivity;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SuggestionController {

  /**
   * 検索サジェストのコントローラ。
   * @param activity WebSearchActivity
   * @param container レイアウト
   * @param suggestionLayout サジェストした語を並べるレイアウト
   * @param anchor 推定幅を取得するための View
   */
  public SuggestionController(WebSearchActivity activity,
                              View container,
                              LinearLayout suggestionLayout,
                              View anchor) {
    this.activity = activity;
    this.container = container;
    this.suggestionLayout = suggestionLayout;
    this.anchor = anchor;

    // This runs last so that all four fields are assigned before the runnable, which receives this
    // and runs on another thread, can read them.
    ExecutorHolder.executor.execute(new GroupedActionRunnable(21, this));
  }

  public final WebSearchActivity activity;
  public final View container, anchor;
  public final LinearLayout suggestionLayout;

  public static final AppController DEFAULT_ENGINE = AppController.INSTANCE;

  static {
    // This runs once when the class is initialized, before either static method, and
    // displaySuggestions calls FileUtils.isAtLeastLollipop.
    FileUtils.init();
  }

  /**
   * 入力文字列からサジェストを取得する。
   * @param controller コントローラ
   * @param query クエリ
   * @return サジェスト
   */
  public static ArrayList<String> fetchSuggestions(SuggestionController controller, String query) {
    final SearchEngineRegistry registry = SearchEngineHolder.registry;
    final AppController engine = SearchEngineRegistry.settings;

    // The service is chosen by comparing the default engine's template with known templates. The
    // first branch takes a suffix match or one exact template, the second one exact template, and
    // every other engine falls through to the Google branch.
    if (registry.findDefault(false).urlTemplate.endsWith("-android.php?eng=ss&q=%1$s")
        || registry.findDefault(false).urlTemplate.equals("https://search.yahoo.co.jp/search?ei=UTF-8&fr=slm-and&p=%1$s")) {
      // 独自サジェスト API（行区切りのテキスト）
      final String address;
      {
        final String baseAddress;
        // The scheme depends only on the API level: https from Android N (24) up, http below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          baseAddress = "https";
        } else {
          baseAddress = "http";
        }
        try {
          // The query is trimmed and form-encoded as UTF-8, so " foo bar " is sent as "foo+bar".
          address = String.format("%s://api.start.example/suggest/android/suggest.php?p=%s",
              baseAddress, URLEncoder.encode(query.trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          // UTF-8 is a charset every Java platform must support, so this empty result is not
          // expected in practice.
          return new ArrayList<String>();
        }
      }

      final String body = ViewUtils2.execute(new GetRequest(address, 0), AppUtils.getSleipnirUserAgent()).readString();
      ArrayList<String> list;
      if (body == null) {
        list = new ArrayList<String>();
      } else {
        // Each line of the body is one suggestion. split drops trailing empty strings, so "a\nb\n"
        // gives [a, b], but "a\n\nb" keeps an empty middle entry. The copy gives a resizable
        // ArrayList.
        list = new ArrayList<String>(Arrays.asList(body.split("\n")));
      }
      return list;

    } else if (registry.findDefault(false).urlTemplate.equals("https://duckduckgo.com/?q=%1$s")) {
      // DuckDuckGoサジェスト
      final String address;
      {
        try {
          address = "https://ac.duckduckgo.com/ac/?q=" + URLEncoder.encode(query.trim(), "UTF-8") + "&type=list";
        } catch (UnsupportedEncodingException e) {
          return new ArrayList<String>();
        }
      }

      final String body = ViewUtils2.execute(new GetRequest(address, 0), AppUtils.getSleipnirUserAgent()).readString();
      DictArray json;
      try {
        if (body == null) {
          json = null;
        } else {
          // A body whose top level is not an array fails this cast; the catch turns that, like any
          // parse error, into null and so into an empty list.
          json = (DictArray) JsonParser.parse(new StringReader(body));
        }
      } catch (Exception e) {
        json = null;
      }

      final ArrayList<String> list = new ArrayList<String>();
      if (json != null) {
        // Nested arrays in the response are flattened into one list.
        collectSuggestions(list, json);
      }
      return list;

    } else {
      // Googleサジェスト
      final String address;
      {
        try {
          address = "https://www.google.com/complete/search?output=toolbar&q=" + URLEncoder.encode(query.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          return new ArrayList<String>();
        }
      }

      // UA からアプリ名のトークンを取り除く
      final HttpResponse response = ViewUtils2.execute(
          new GetRequest(address, 0),
          AppUtils.getSleipnirUserAgent().replaceFirst(" Sleipnir/[^ /]+", ""));

      final XmlPullParser xml;
      {
        XmlPullParser tempXml = null;
        // The parser is attached only when the request reported no error. It reads the response
        // stream in the response's charset.
        if (response.errorMessage == null) {
          XmlPullParser p = Xml.newPullParser();
          try {
            p.setInput(response.stream, response.charset);
            tempXml = p;
          } catch (XmlPullParserException e) {
            // A setup failure is recorded on the response, and the null parser then gives an empty
            // list.
            response.setErrorMessage(e.getLocalizedMessage());
          }
        }
        xml = tempXml;
      }

      if (xml == null) {
        return new ArrayList<String>();
      }
      final ArrayList<String> list = new ArrayList<String>();
      try {
        // Events are pulled until the end of the document. An I/O or parse error partway through
        // returns whatever was collected so far, so a cut-off response still yields its first
        // suggestions.
        while (true) {
          int eventType;
          try {
            eventType = xml.next();
          } catch (IOException e) {
            return list;
          }

          switch (eventType) {
            case XmlPullParser.START_TAG: {
              // Only the data attribute of each suggestion element counts, in document order; a
              // suggestion with data "" adds nothing.
              if ("suggestion".equals(xml.getName())) {
                String suggestText = xml.getAttributeValue(null, "data");
                if (!TextUtils.isEmpty(suggestText)) {
                  list.add(suggestText);
                }
              }
              break;
            }

            case XmlPullParser.END_DOCUMENT: {
              return list;
            }
          }
        }

      } catch (XmlPullParserException e) {
        return list;
      }
    }
  }

  /**
   * サジェストを行に並べて表示する。
   * @param controller コントローラ
   * @param list サジェスト
   * @param markedCount 先頭からアイコンを重ねる件数
   * @param editText 検索窓
   */
  public static void displaySuggestions(SuggestionController controller,
                                        ArrayList<String> list,
                                        int markedCount,
                                        EditText editText) {
    View anchor = controller.anchor;
    // A width of 0 means the anchor has not been laid out yet, so the whole method is retried
    // later through the post at the end.
    if (anchor.getWidth() > 0) {
      LinearLayout suggestionLayout = controller.suggestionLayout;
      suggestionLayout.removeAllViews();
      // For example, an anchor 1080 wide with 24 padding on each side gives 1032; container
      // padding of 16 per side and no layout padding then leave maxRowWidth 1000.
      int anchorWidth = anchor.getWidth() - anchor.getPaddingLeft() - anchor.getPaddingRight();
      View container = controller.container;
      int maxRowWidth = anchorWidth - container.getPaddingLeft() - container.getPaddingRight()
          - suggestionLayout.getPaddingLeft() - suggestionLayout.getPaddingRight();
      LinearLayout row = null;
      int rowWidth = 0;
      for (String suggestion : list) {
        // markedCount is a local copy that counts down, so with 2 the first two items are marked
        // (it drops to 1 and then 0) and the third makes it -1.
        boolean marked = --markedCount >= 0;
        WebSearchActivity activity = controller.activity;
        TextView label = new TextView(activity);
        label.setTextSize(14.0F);
        label.setTextColor(AppUtils.getColor(2131099703));
        label.setBackgroundResource(2131230870);
        label.setText(suggestion);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER);
        label.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        View item;
        if (marked) {
          // 先頭の markedCount 件にはアイコンを重ねる
          FrameLayout frame = new FrameLayout(activity);
          item = frame;
          frame.addView(label, ViewUtils2.defaultParams());
          Drawable drawable = AppUtils.tintDrawable(2131231026, 2131099774);
          ImageView badge = new ImageView(activity);
          badge.setImageDrawable(drawable);
          badge.setClickable(false);
          badge.setFocusable(false);
          if (FileUtils.isAtLeastLollipop()) {
            InsetsHelper.disableForceDark(badge);
          }
          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
          params.gravity = 53;
          frame.addView(badge, params);
        } else {
          item = label;
        }
        // The listeners go on the label and not on the frame, and the badge is made non-clickable,
        // so taps over the badge reach the label.
        label.setOnClickListener(new SuggestionClickListener(editText, suggestion));
        label.setOnLongClickListener(new MultiLongClickHandler(controller, 3, suggestion));
        // The item is measured with no size limit to get its natural width before any row is
        // chosen.
        item.measure(0, 0);
        int dividerWidth = AppUtils.dpToPx(1);
        // The running width adds the item and a 1 dp divider. With maxRowWidth 1000 and items 400,
        // 300 and 350, the second item fits (700 plus one divider). The third item would reach
        // 1050 plus two dividers, so it starts a new row.
        rowWidth = item.getMeasuredWidth() + dividerWidth + rowWidth;
        int dividerColor = 2131100448;
        if (row != null && rowWidth <= maxRowWidth) {
          // 同じ行に縦の区切り線を入れて並べる
          View separator = new View(AppUtils.appContext);
          // The uiMode bits under mask 0x30 being 32 switch the separator to the alternate color.
          if ((suggestionLayout.getContext().getResources().getConfiguration().uiMode & 0x30) == 32) {
            dividerColor = 2131100418;
          }
          separator.setBackgroundColor(AppUtils.getColor(dividerColor));
          row.addView(separator, AppUtils.dpToPx(1), -1);
        } else {
          // 幅が足りなければ次の行へ（最大3行）
          if ((suggestionLayout.getChildCount() + 1) / 2 >= 3) {
            break;
          }
          // A horizontal separator goes between rows only, never above the first.
          if (suggestionLayout.getChildCount() > 0) {
            View separator = new View(AppUtils.appContext);
            if ((suggestionLayout.getContext().getResources().getConfiguration().uiMode & 0x30) == 32) {
              dividerColor = 2131100418;
            }
            separator.setBackgroundColor(AppUtils.getColor(dividerColor));
            suggestionLayout.addView(separator, -1, AppUtils.dpToPx(1));
          }
          row = new LinearLayout(AppUtils.appContext);
          row.setOrientation(LinearLayout.HORIZONTAL);
          suggestionLayout.addView(row, ViewUtils2.wrapParams());
          // A new row's width starts at the item alone, without a divider.
          rowWidth = item.getMeasuredWidth();
        }
        float weight = item.getMeasuredWidth();
        // Zero width with the measured width as weight stretches the items to fill the row in
        // proportion to their natural widths.
        row.addView(item, new LinearLayout.LayoutParams(0, -2, weight));
      }
      // The container is hidden when nothing was added, for example for an empty list.
      container.setVisibility(suggestionLayout.getChildCount() == 0 ? 8 : 0);
      return;
    }
    // 幅がまだ測れないときはレイアウト後にやり直す
    anchor.post(new DialogTask(controller, list, markedCount, editText));
  }

  /**
   * Walks the array depth first and flattens nested arrays in place, so items x, [y, z], w come
   * out as x, y, z, w. Any entry that is not an array is read with ViewUtils2.getStringAt and kept
   * only when that text is non-empty.
   */
  public static void collectSuggestions(ArrayList<String> list, DictArray array) {
    for (int i = 0; i < array.items.size(); i++) {
      ArrayList values = array.items;
      JsonEntry entry = values.size() <= i ? null : (JsonEntry) values.get(i);
      DictArray subArray = entry instanceof DictArray ? (DictArray) entry : null;
      if (subArray == null) {
        String label = ViewUtils2.getStringAt(array, i);
        if (!TextUtils.isEmpty(label)) {
          list.add(label);
        }

      } else {
        collectSuggestions(list, subArray);
      }
    }
  }

}
