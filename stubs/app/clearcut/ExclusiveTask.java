// Stand-in for the image loader's recyclable resource (renamed) (outside code): a task run one at a time.
package app.clearcut;

public interface ExclusiveTask {
    void run();
}
