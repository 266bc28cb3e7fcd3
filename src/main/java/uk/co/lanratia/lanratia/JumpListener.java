package uk.co.lanratia.lanratia;

/**
 * Callback for the end of a long jump.
 */
public interface JumpListener {
    //method to handle long jump completion
    public void finishedLongJump();
}
