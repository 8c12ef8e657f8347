/*
 * Holds one integer kind that chooses how the object behaves across several interfaces. getValue
 * reads and casts a flag whose type depends on the kind. resolveStatus chooses between a local and
 * a remote version number. clearCollection empties a list. resolveAction turns a URL into a
 * DeepLinkHandler through parseLink, which cleans the URL, unwraps short links and looks up the
 * uriKey result in ActionPrefix.prefixes. The companion keeps preset instances for kinds 0 and 17
 * to 29, and the remaining callbacks do nothing.
 */
package app.links

import parsing.ParsedLink
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.P_2
import app.deeplink.ActionPrefix
import app.deeplink.DeepLinkHandler
import config.ConfigProvider
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.D3
import com.google.android.gms.internal.measurement.E3
import com.google.android.gms.internal.measurement.R3_2
import com.google.android.gms.internal.measurement.T3_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.j4_2
import com.google.android.gms.internal.measurement.k3_2
import com.google.android.gms.internal.measurement.k4_2
import com.google.android.gms.internal.measurement.l3
import com.google.android.gms.internal.measurement.l4_2
import com.google.android.gms.internal.measurement.m3_2
import com.google.android.gms.internal.measurement.q3_2
import com.google.android.gms.internal.measurement.r3_2
import com.google.android.gms.internal.measurement.s3_2
import setup.Applier
import setup.EventSink
import setup.SetupRequest
import setup.SetupStep
import formatting.FormatterState
import formatting.PathFormatter
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import values.ValueSource
import hooks.ActivityHook
import modules.StatusResolver
import modules.StatusSource
import selection.ResolveResult
import cleanup.ClearSource
import lifecycle.ReadySource
import flags.Flags
import flags.IgnoreSource
import logging.Logs

/**
 * The kind is fixed at construction; besides getValue, kinds 6 and 10 change resolveStatus and
 * clearCollection.
 */
class LinkFlagProvider(@JvmField val kind: Int) : ValueSource, Applier, SetupStep, EventSink, ActivityHook, StatusSource, ClearSource, ReadySource, IgnoreSource {
  /**
   * Both arguments are discarded, so instances built this way have kind 3 and take every else
   * branch.
   */
  constructor(ignored: ConfigProvider?, placeholder: P_2?) : this(3)

  // Each kind reads a different measurement flag.
  override fun getValue(): Any? {
    // Kinds 17–21 return Boolean, and kinds 22, 26 and 27 return a nullable String. Kinds 23–25
    // return a Long narrowed with toInt, so values outside the Int range wrap. Kind 28 and every
    // unlisted kind return a Long, and a failed cast throws ClassCastException.
    return when (kind) {
      17 -> {
        k3_2.o.n.n as l3
        m3_2.a.b() as Boolean
      }
      18 -> {
        q3_2.o.n.n as r3_2
        s3_2.a.b() as Boolean
      }
      19 -> {
        C3_2.o.n.n as D3
        E3.a.b() as Boolean
      }
      20 -> {
        Flags.all
        R3_2.o.get()
        T3_2.c.b() as Boolean
      }
      21 -> {
        Flags.all
        j4_2.o.n.n as k4_2
        l4_2.b.b() as Boolean
      }
      22 -> {
        Flags.all
        e3_2.o.get()
        g3_2.e.b() as String?
      }
      23 -> {
        Flags.all
        e3_2.o.get()
        (g3_2.l0.b() as Long).toInt()
      }
      24 -> {
        Flags.all
        e3_2.o.get()
        (g3_2.k0.b() as Long).toInt()
      }
      25 -> {
        Flags.all
        e3_2.o.get()
        (g3_2.r.b() as Long).toInt()
      }
      26 -> {
        Flags.all
        e3_2.o.get()
        g3_2.n.b() as String?
      }
      27 -> {
        Flags.all
        e3_2.o.get()
        g3_2.N.b() as String?
      }
      28 -> {
        Flags.all
        e3_2.o.get()
        g3_2.A.b() as Long
      }
      else -> {
        Flags.all
        e3_2.o.get()
        g3_2.J.b() as Long
      }
    }
  }

  /**
   * Hands the request straight to execute on the calling thread without queuing it.
   */
  override fun apply(block: SetupRequest) {
    block.execute()
  }

  /**
   * Kind 10 leaves the argument untouched; every other kind casts it to MutableList, so a null or
   * non-list argument throws.
   */
  override fun clearCollection(collection: Any?) {
    when (kind) {
      10 -> {}
      else -> (collection as MutableList<*>).clear()
    }
  }

  override fun resolveStatus(context: Context, packageName: String, resolver: StatusResolver): ResolveResult {
    when (kind) {
      // Kind 6 prefers the local version. A nonzero local value such as 5 gives selection -1
      // without querying the remote. Only a local 0 triggers the remote lookup, and selection
      // becomes 1 only if that lookup is nonzero; otherwise it keeps ResolveResult's default.
      6 -> {
        val r: ResolveResult = ResolveResult()
        r.localVersion = resolver.getLocalVersion(context, packageName)
        if (r.localVersion != 0) {
          r.selection = -1
          return r
        } else {
          r.remoteVersion = resolver.getRemoteVersion(context, packageName, true)
          if (r.remoteVersion != 0) {
            r.selection = 1
          }
          return r
        }
      }
      else -> {
        val r: ResolveResult = ResolveResult()
        val instant: Int = resolver.getLocalVersion(context, packageName)
        r.localVersion = instant
        var playTs: Int = 0
        // The flag passed to getRemoteVersion is true exactly when no local version was found.
        if (instant == 0) {
          playTs = resolver.getRemoteVersion(context, packageName, true)
          r.remoteVersion = playTs
        } else {
          playTs = resolver.getRemoteVersion(context, packageName, false)
          r.remoteVersion = playTs
        }
        val local: Int = r.localVersion
        // Local 3 and remote 5 give 1, local 5 and remote 5 give -1, and both 0 give 0.
        if (local == 0 && playTs == 0) {
          r.selection = 0
          return r
        }
        // -1 selects the local version (also on ties), 1 the remote one.
        if (local >= playTs) {
          r.selection = -1
        } else {
          r.selection = 1
        }
        return r
      }
    }
  }

  override fun onActivity(activity: FragmentActivity?) {
  }

  override fun onSetup(block: SetupRequest?) {
  }

  override fun onEvent(eventType: Int, data: Serializable?) {
  }

  /**
   * A null or empty URL yields null, and any exception while parsing or building the handler is
   * reported and also yields null.
   */
  fun resolveAction(url: String?): DeepLinkHandler? {
    if (url == null || url.length == 0) {
      return null
    } else {
      try {
        val link: ParsedLink = parseLink(url)
        return DeepLinkHandler(this, link)
      } catch (e: Exception) {
        Logs.logger.reportFailure()
        return null
      }
    }
  }

  override fun onReady() {
  }

  private fun ignore(value: Any?) {
  }

  companion object {
    @JvmField
    var instance: LinkFlagProvider? = null

    @JvmField
    val DEFAULT: LinkFlagProvider = LinkFlagProvider(0)

    @JvmField
    val BOOLEAN_FLAG_A: LinkFlagProvider = LinkFlagProvider(17)

    @JvmField
    val BOOLEAN_FLAG_B: LinkFlagProvider = LinkFlagProvider(18)

    @JvmField
    val BOOLEAN_FLAG_C: LinkFlagProvider = LinkFlagProvider(19)

    @JvmField
    val BOOLEAN_OBJECT_A: LinkFlagProvider = LinkFlagProvider(20)

    @JvmField
    val BOOLEAN_OBJECT_B: LinkFlagProvider = LinkFlagProvider(21)

    @JvmField
    val STRING_FLAG_A: LinkFlagProvider = LinkFlagProvider(22)

    @JvmField
    val INT_FLAG_A: LinkFlagProvider = LinkFlagProvider(23)

    @JvmField
    val INT_FLAG_B: LinkFlagProvider = LinkFlagProvider(24)

    @JvmField
    val INT_FLAG_C: LinkFlagProvider = LinkFlagProvider(25)

    @JvmField
    val STRING_FLAG_B: LinkFlagProvider = LinkFlagProvider(26)

    @JvmField
    val STRING_FLAG_C: LinkFlagProvider = LinkFlagProvider(27)

    @JvmField
    val LONG_FLAG_A: LinkFlagProvider = LinkFlagProvider(28)

    @JvmField
    val LONG_FLAG_B: LinkFlagProvider = LinkFlagProvider(29)

    @JvmStatic
    fun parseLink(url: String?): ParsedLink {
      var trimmed: String
      val parsed: Uri?
      if (url == null || url.length == 0) {
        return ParsedLink(ActionPrefix.UNKNOWN, "")
      }
      trimmed = if (url.length == 0) "" else url.trim().toString().replace(" ", "")
      parsed = Uri.parse(trimmed)
      if (parsed == null) {
        return ParsedLink(ActionPrefix.UNKNOWN, "")
      }
      var link: ParsedLink? = null
      try {
        val actionPrefix: ActionPrefix?
        if (trimmed.startsWith("https://app-links.example", false)) {
          // Short links carry the real target in the "link" query parameter.
          val linkParam: String? = parsed.getQueryParameter("link")
          if (linkParam != null) {
            val innerUri: Uri = Uri.parse(linkParam)
            // The prefix comes from the inner target, while the stored string stays the outer
            // short link.
            val key: String? = uriKey(innerUri)
            if (key != null) {
              val result: Map<String, ActionPrefix> = ActionPrefix.prefixes
              // A key missing from the table maps to UNKNOWN, whereas a null key leaves the prefix
              // null and reaches the fallback at the end.
              if (!result.containsKey(key)) {
                actionPrefix = ActionPrefix.UNKNOWN
              } else {
                actionPrefix = result[key] as ActionPrefix
              }
              trimmed = parsed.toString()
            } else {
              actionPrefix = null
            }
          } else {
            actionPrefix = null
          }
        } else {
          val key: String? = uriKey(parsed)
          if (key != null) {
            val result2: Map<String, ActionPrefix> = ActionPrefix.prefixes
            if (!result2.containsKey(key)) {
              actionPrefix = ActionPrefix.UNKNOWN
            } else {
              actionPrefix = result2[key] as ActionPrefix
            }
          } else {
            actionPrefix = null
          }
        }
        if (actionPrefix != null) {
          link = ParsedLink(actionPrefix, trimmed)
        }
      } catch (e: Exception) {
        // Only the message is reported; link stays null, so the UNKNOWN fallback with the cleaned
        // string is returned.
        Logs.logger.report(e.message)
      }
      return link ?: ParsedLink(ActionPrefix.UNKNOWN, trimmed)
    }

    // Builds "scheme://host" followed by the formatted path cut at the first '?' and '&'.
    @JvmStatic
    fun uriKey(uri: Uri): String? {
      // A null scheme or host is appended as the text "null".
      val builder: StringBuilder = StringBuilder().append(uri.scheme).append("://").append(uri.host)
      var path: String = uri.path ?: ""
      if (path.contains("?")) {
        // A path such as "/a?b" keeps only "/a", and the '&' cut below then applies to that
        // remainder.
        path = path.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
      }
      if (path.contains("&")) {
        path = path.split("[&]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
      }
      if (!path.isNullOrEmpty()) {
        val decoded: String = if (path.length == 0) {
          ""
        } else {
          try {
            // "/a%20b" decodes to "/a b", and the space removal below turns it into "/ab".
            // URLDecoder also turns '+' into a space, which is removed too. An encoding error
            // keeps the raw path.
            URLDecoder.decode(path, "UTF-8")
          } catch (e: UnsupportedEncodingException) {
            path
          }
        }
        path = decoded.replace(" ".toRegex(), "").replace("\"", "")
      }
      // Runs on every call, even for an empty path, before PathFormatter.format is invoked.
      FormatterState.ensureReady()
      return builder.append(PathFormatter.format(path)).toString()
    }

    @JvmStatic
    fun isMainThread(): Boolean {
      // Returns false on any thread without a Looper, because myLooper then returns null.
      return Looper.myLooper() === Looper.getMainLooper()
    }
  }
}
