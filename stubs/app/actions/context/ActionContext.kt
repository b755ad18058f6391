// Stand-in for DivKit's binding context (bundled in Yandex Mobile Ads, not served): the view and
// resolver an action runs in.
package app.actions.context

class ActionContext
