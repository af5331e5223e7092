// The Peltalia panel: a bar at the top of the page.
// buildjs joins these lines without line breaks.
function _panel() {
return '<div style="background:#336699;color:#ffffff;font:bold 12px sans-serif;padding:4px">Made with Peltalia Factory</div>';
}
