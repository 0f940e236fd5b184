package skin

/** The style resource of the theme the app now shows. */
class SkinResources {
    var res: Int = 0

    object Holder {
        val instance = SkinResources()
    }
}
