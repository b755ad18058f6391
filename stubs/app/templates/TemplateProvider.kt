// Stand-in for library code that R8 merged into app.holder.TaggedHolder (DivKit TemplateProvider).
package app.templates

import app.results.ResultHolder
import org.json.JSONObject

interface TemplateProvider {
    fun get(key: String?): ResultHolder?
    fun resolve(name: String, data: JSONObject): ResultHolder
}
