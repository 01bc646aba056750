package animation.volumebooster.moreapps;

/**
 * One entry of the lists in Apis.
 */
public class MoreHolder {
}
