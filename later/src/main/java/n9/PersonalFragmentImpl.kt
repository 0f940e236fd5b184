package n9

/** A brand build's user page (registered in common.FragmentClassRegistry to replace PersonalFragment). */
class PersonalFragmentImpl : PersonalFragment()
