package adapter

/** The row kinds of the mixed area/scene lists. */
enum class ViewHolderType {
    PARTITION, SCENE, AREA
}
