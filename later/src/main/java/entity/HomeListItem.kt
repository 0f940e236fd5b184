package entity

/** An entry of the home page's list: a device, a scene, an area, or the host's own entry. */
interface HomeListItem
