// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit TemplateProvider.getOrThrow).
package app.billing

import app.results.ResultHolder
import app.templates.TemplateProvider
import org.json.JSONException
import org.json.JSONObject

object StringBuilderUtils {
    /** The template named name, or a JSONException naming it and the JSON that asked for it. */
    @JvmStatic
    fun requireTemplate(provider: TemplateProvider, name: String, json: JSONObject): ResultHolder =
        provider.get(name) ?: throw JSONException("Template '$name' not found in $json")
}
