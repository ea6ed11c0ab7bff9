/*
 * Shows one of several help pages in a WebView, chosen by the integer "internalwebpage" argument
 * mapped through HelpPage. When the network is reachable, getHelpUrl picks an address from the
 * page and the build's customization id, and the WebView loads it directly. When offline,
 * buildHelpHtml assembles a local HTML page from string resources, with a footer link that points
 * to the same online address and is labelled with the getSupportDomain text. The hosting
 * activity's call notice is also set to a help or terms title while the view is created.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.network.DnsServersProvider;
import app.permission.PermissionHelper;
import app.tabbar.StubFragment;

public class HelpFragment extends StubFragment {

  /**
   * Maps integer codes from the fragment arguments to pages; each code equals the constant's
   * declaration position (HELP 0 through FEEDBACK 5).
   */
  public enum HelpPage {

    HELP(0),
    HELP_OFFLINE(1),
    GET_CODE(2),
    TERMS(3),
    FAQ(4),
    FEEDBACK(5);

    private final int code;

    HelpPage(int code) {
      this.code = code;
    }

    /**
     * Any code with no matching case falls back to HELP, including 0, negative values and values
     * above 5; for example fromCode(9) returns HELP.
     */
    static HelpPage fromCode(int code) {
      HelpPage result = HELP;
      switch (code) {
        case 1:
          result = HELP_OFFLINE;
          break;
        case 2:
          result = GET_CODE;
          break;
        case 3:
          result = TERMS;
          break;
        case 4:
          result = FAQ;
          break;
        case 5:
          result = FEEDBACK;
          break;
      }
      return result;
    }

    public int getCode() {
      return code;
    }
  }

  /**
   * The content resource is formatted with three arguments: app name, vendor name and an empty
   * string. The footer is added only when both urlText and urlName are non-null, and its resource
   * gets a single argument: an anchor whose href is urlText and whose visible text is urlName.
   * HELP_OFFLINE passes two nulls, so its page has no footer.
   */
  private String buildHelpHtml(@StringRes int contentRes, @StringRes int footerRes,
                               @Nullable String urlText, @Nullable String urlName) {

    StringBuilder html = new StringBuilder();

    html.append("<html><head><meta charset=\"UTF-8\"></head><body>");

    // The app name heads every generated page, whatever content resource is used.
    html.append("<header><h1>" + AppResources.getAppName() + "</h1></header>");

    html.append("<section>");
    html.append(getString(contentRes, AppResources.getAppName(), AppResources.getVendorName(), ""));
    html.append("</section>");

    if ((urlText != null) && (urlName != null)) {
      html.append("<hr>");
      html.append("<footer>");
      html.append(getString(footerRes, "<a href=\"" + urlText + "\">" + urlName + "</a>"));
      html.append("</footer>");
    }

    html.append("</body></html>");

    return html.toString();
  }

  /**
   * Supplies the visible link text for offline footers, chosen by customization id; ids 7, 8, 10,
   * 11 and 12 have their own text, and every other id, including 9, gets the vendor domain.
   */
  @NonNull
  @SuppressLint("SwitchIntDef")
  private static String getSupportDomain() {
    String result ;
    switch(FeatureManager.getCustomizationId()) {

      case 7:
        result = "operator-a.example/nettipuhelin";
        break;

      case 8:
        result = "operator-b.example/wificalling";
        break;

      case 11:
        result = "operator-d.example/wificalling";
        break;

      case 12:
        result = "operator-e.example";
        break;

      case 10:
        result = "operator-c.example";
        break;

      default:
        result = "www.vendor.example";
        break;
    }
    return result;
  }

  /**
   * TERMS and the default branch (HELP and HELP_OFFLINE) depend on the customization id and fall
   * back to PermissionHelper's terms or help address. FAQ, FEEDBACK and GET_CODE use fixed vendor
   * addresses. Every branch assigns url, so the empty initial value is never returned.
   */
  @SuppressLint("SwitchIntDef")
  private String getHelpUrl(HelpPage internalPage) {

    String url = "";

    switch (internalPage) {

      case TERMS:
        switch (FeatureManager.getCustomizationId()) {
          case 7:
            url = "https://operator-a.example/nettipuhelin";
            break;

          case 8:
            url = "https://operator-b.example/wifi_calling_usluga";
            break;

          case 11:
            url = "https://operator-d.example/wificalling-regulamin";
            break;

          case 9:
            url = "http://www.vendor.example/app_content/operator-f/terms";
            break;

          default:
            url = PermissionHelper.getTermsUrl();
            break;
        }
        break;
      case FAQ:
        url = "http://www.vendor.example/faq";
        break;
      case FEEDBACK:
        url = "http://www.vendor.example/feedback";
        break;
      case GET_CODE:
        url = "http://www.vendor.example/";
        break;

      default:
        switch (FeatureManager.getCustomizationId()) {
          case 7:
            url = "https://operator-a.example/nettipuhelin";
            break;

          case 8:
            url = "https://operator-b.example/wifi_calling_aplikacja";
            break;

          case 11:
            url = "https://operator-d.example/wificalling-pomoc";
            break;

          case 9:
            url = "http://www.vendor.example/app_content/operator-f/help";
            break;

          default:
            url = PermissionHelper.getHelpUrl();
            break;
        }
        break;
    }
    return url;
  }

  /**
   * Reports no network while the fragment has no context, so a detached fragment gets the offline
   * HTML instead of a remote load.
   */
  @SuppressLint("MissingPermission")
  private boolean isNetworkAvailable() {
    boolean isNetwork;
    Context context = getContext();
    if (context != null) {
      isNetwork = DnsServersProvider.isNetworkAvailable(context);
    } else {
      isNetwork = false;
    }
    return isNetwork;
  }

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    WebView webView;

    // With no arguments, no page is loaded and the WebView stays empty.
    Bundle params = getArguments();
    View view = inflater.inflate(LayoutIds.help_view, container, false);
    webView = view.findViewById(ViewIds.webview);
    // JavaScript is enabled before any load, so both remote pages and generated HTML run with it
    // on.
    webView.getSettings().setJavaScriptEnabled(true);

    // Set title text
    BaseCallActivity activity = (BaseCallActivity)getActivity();
    if(activity != null) {
      // Sets the default help title; the TERMS branch replaces it with the terms title afterwards.
      activity.showCallNotice(ViewIds.Tab_More, activity.getString(StringResourceIds.menu_more_help_title), false);
    }

    if (params != null) {
      String url;
      // getInt returns 0 when the key is missing, which fromCode turns into HELP.
      int internalPage = params.getInt("internalwebpage");
      HelpPage page = HelpPage.fromCode(internalPage);

      UniPhoneLog.d("HelpFragment", "Load internalpage:" + page.name() + internalPage);

      switch (page) {
        case FEEDBACK:
          if (isNetworkAvailable()) {
            url = getHelpUrl(page);
            webView.loadUrl(url);
          } else {
            String html = buildHelpHtml(StringResourceIds.offline_feedback_content,
                StringResourceIds.offline_feedback_footer, getHelpUrl(page), getSupportDomain());
            // A null base URL is used, so the footer link works only because getHelpUrl returns
            // absolute addresses.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
          }
          break;
        case GET_CODE:
          url = getHelpUrl(page);
          webView.loadUrl(url);
          break;
        case TERMS:
          if(activity != null) {
            activity.showCallNotice(ViewIds.Tab_More, activity.getString(StringResourceIds.menu_more_subinfo_terms_title), false);
          }
          if (isNetworkAvailable()) {
            url = getHelpUrl(page);
            webView.loadUrl(url);
          } else {
            String html = buildHelpHtml(StringResourceIds.offline_terms_content,
                StringResourceIds.offline_terms_footer, getHelpUrl(page), getSupportDomain());
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
          }
          break;
        // The only branch that skips the network check; it always shows local help content without
        // a footer link.
        case HELP_OFFLINE: {
          String html = buildHelpHtml(StringResourceIds.offline_help_content,
                  StringResourceIds.offline_help_footer, null, null);
          webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
          break;
        }
        // Reached by HELP, including missing or unknown codes that fromCode mapped to HELP.
        default: {
          if (isNetworkAvailable()) {
            url = getHelpUrl(page);
            webView.loadUrl(url);
          } else {
            String html = buildHelpHtml(StringResourceIds.offline_help_content,
                StringResourceIds.offline_help_footer, getHelpUrl(page), getSupportDomain());
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
          }
          break;
        }
      }
    }

    webView.getSettings().setBuiltInZoomControls(true);
    // A plain WebViewClient makes link navigation load inside this WebView instead of handing the
    // URL to an external browser.
    webView.setWebViewClient(new WebViewClient());
    return view;
  }
}
